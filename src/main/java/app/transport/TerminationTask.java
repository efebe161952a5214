/*
 * Runnable that logs the transport as terminated, removes it from its owning channel's
 * subchannels, passes it to io.grpc.m_2.b, and then has the channel check for termination.
 */
package app.transport;

public class TerminationTask implements Runnable {
    public final SubchannelTransport transport;

    public TerminationTask(SubchannelTransport transport) {
        this.transport = transport;
    }

    @Override
    public void run() {
        transport.logger.a(io.grpc.c_2.a_2.INFO, "Terminated");
        SubchannelTransport terminated = this.transport;
        // The cast requires the listener to be a SubchannelListener; any other listener type
        // throws ClassCastException.
        SubchannelListener listener = (SubchannelListener) terminated.listener;
        // unregister the terminated transport from its owning channel
        listener.owner.channel.subchannels.remove(terminated);
        io.grpc.m_2.b(listener.owner.channel.channelz.b, terminated);
        // Runs last so the channel already sees the removal when it checks termination.
        ChannelImpl.checkTermination(listener.owner.channel);
    }
}
