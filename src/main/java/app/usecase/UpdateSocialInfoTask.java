package app.usecase;

import com.obvovo.data.entity.request.SocialInfo;

import network.ValueHolder;

/**
 * Calls getSocialInfo first, then creates or updates the social info depending on the status it gets
 * back.
 */
public class UpdateSocialInfoTask implements Runnable {

    public final SocialInfo info;
    public final SocialInfoService owner;

    public UpdateSocialInfoTask(SocialInfoService owner, SocialInfo info) {
            this.owner = owner;
            this.info = info;
        }

        @Override
        public void run() {
            ValueHolder<?> result = owner.session.getSocialInfo();
            // 404: nothing stored yet, so create it; 200: update the existing one
            if (result.getFlags() == 404) {
                owner.session.createSocialInfo(info);
            } else if (result.getFlags() == 200) {
                owner.session.updateSocialInfo(info);
            }
        }
}
