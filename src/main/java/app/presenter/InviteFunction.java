/*
 * Kotlin Function0 that carries one of two deferred actions, picked by the constructor used and
 * kept in kind plus three untyped fields. Kind 0 creates a group chat from a WavePresenter's
 * chosen contacts; kind 1 forwards one user's location to a location listener.
 */
package app.presenter;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import com.obvovo.data.entity.FirebaseUser;
import com.obvovo.data.entity.GeoPoint;
import com.obvovo.data.entity.User;

import java.util.ArrayList;

import app.chat2.FirebaseUserListener;

public final class InviteFunction implements Function0<Unit> {

    /**
     * 0 for the group chat action and 1 for the location action; invoke uses it to decide how to
     * cast the three fields back.
     */
    public final int kind;

    public final Object first;

    public final Object second;

    public final Object third;

    public InviteFunction(WavePresenter wavePresenter, ArrayList contacts, String groupName) {
        this.kind = 0;
        this.first = wavePresenter;
        this.second = contacts;
        this.third = groupName;
    }

    public InviteFunction(FirebaseUserListener listener, FirebaseUser user, GeoPoint geoPoint) {
        this.kind = 1;
        this.first = listener;
        this.second = user;
        this.third = geoPoint;
    }

    @Override
    public final Unit invoke() {
        switch (this.kind) {
            case 0: {
                WavePresenter wavePresenter = (WavePresenter) this.first;
                ArrayList contacts = (ArrayList) this.second;
                String groupName = (String) this.third;
                wavePresenter.view.showProgress();
                ArrayList<Long> ids = new ArrayList<>();
                // Skips the user's own msisdn, so the chat gets only the other members' ids:
                // contacts own, 7 and 9 give [7, 9]. Each element must be a User with a non-null
                // msisdn.
                for (User user : (ArrayList<User>) contacts) {
                    if (!user.getMsisdn().equals(wavePresenter.userSession.getOwnMsisdn())) {
                        ids.add(user.getId());
                    }
                }
                wavePresenter.chatRepo.createChat(ids, groupName, new GroupChatCreationCallback(wavePresenter));
                return Unit.INSTANCE;
            }
            default: {
                FirebaseUserListener firebaseUserListener = (FirebaseUserListener) this.first;
                FirebaseUser firebaseUser = (FirebaseUser) this.second;
                GeoPoint geoPoint = (GeoPoint) this.third;
                // Passes the user's msisdn, the point and the owner's current duration label to
                // the owner's location listener.
                firebaseUserListener.owner.locationListener.onLocationUpdate(firebaseUser.getMsisdn(), geoPoint, firebaseUserListener.owner.durationFormatter.currentLabel());
                return Unit.INSTANCE;
            }
        }
    }
}
