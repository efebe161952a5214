/*
 * Builds a contact list in which each of the current user's contacts, in nickname order from
 * UserDB, becomes a ContactSearchHome. A live wave from getNotGroupActiveWaves that is shared with
 * a contact is then attached to that contact's entry. A wave counts as live when it is WAITING, or
 * when it is ACTIVE and not yet past its start time plus duration by WaveFormatter's clock. The
 * map is rebuilt on every getContacts call.
 */
package app.chat;

import app.core.UserSettings;
import app.core.WaveFormatter;
import com.obvovo.data.entity.DB.UserDB;
import com.obvovo.data.entity.DB.WaveDB;
import com.obvovo.data.entity.DB.WaveMemberDB;
import com.obvovo.data.entity.User;
import com.obvovo.data.entity.Wave;
import com.obvovo.data.entity.WaveMember;
import com.obvovo.data.entity.WaveStatus;
import com.obvovo.data.entity.custom.ContactSearchHome;
import app.logging.Logger2;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ContactSearchHomeControllerImpl implements ContactSearchHomeSource {

    public final Logger2 logger;
    public LinkedHashMap<String, ContactSearchHome> contactsByMsisdn;
    public UserDB userDb;
    public String currentMsisdn;
    public WaveDB waveDb;
    public WaveMemberDB waveMemberDb;
    public WaveFormatter userSession;

    public ContactSearchHomeControllerImpl(WaveFormatter userSession,
                                           UserSettings preferences,
                                           UserDB userDb,
                                           WaveDB waveDb,
                                           WaveMemberDB waveMemberDb,
                                           Logger2 logger) {
        this.userSession = userSession;
        // Read once here, so getContacts does not see a later change of the user's own number.
        this.currentMsisdn = preferences.getOwnMsisdn();
        this.userDb = userDb;
        this.waveDb = waveDb;
        this.waveMemberDb = waveMemberDb;
        this.logger = logger;
    }

    @Override
    public List<ContactSearchHome> getContacts() {
        // LinkedHashMap keeps the query's nickname order; a repeated msisdn keeps its first
        // position but holds the later user's entry.
        contactsByMsisdn = new LinkedHashMap<>();
        List<User> users = userDb.getMyUsersOrderByNickname(currentMsisdn);
        if (users != null && users.size() > 0) {
            for (int i = 0; i < users.size(); i++) {
                contactsByMsisdn.put(users.get(i).getMsisdn(), new ContactSearchHome(users.get(i), null));
            }
        }

        List<Wave> activeWaves = waveDb.getNotGroupActiveWaves();
        for (int i = 0; i < activeWaves.size(); i++) {
            boolean expired = false;
            if (activeWaves.get(i).getState() == WaveStatus.ACTIVE) {
                Wave wave = activeWaves.get(i);
                try {
                    // For example, a start parsed as 1,000,000 with a duration of 600,000 makes
                    // the wave expired once the clock passes 1,600,000. A parse failure is logged,
                    // and the wave is kept as not expired.
                    if (userSession.currentTimeMillis() > userSession.parseTime(wave.getStartAt()) + wave.getDuration()) {
                        expired = true;
                    }
                } catch (ParseException e) {
                    logger.error("ContactSearchHomeControllerImpl", "Failed parsing duration of " + wave, e);
                }
                if (expired) continue;
            } else if (activeWaves.get(i).getState() != WaveStatus.WAITING) continue;
            LinkedHashMap<String, ContactSearchHome> map = contactsByMsisdn;
            long id = activeWaves.get(i).safeId();
            List<WaveMember> members = waveMemberDb.getWaveMembersOfWave(id);
            String msisdn = null;
            // Ends with the last member other than the current user; if every member is the
            // current user, msisdn stays null.
            for (int j = 0; j < members.size(); j++) {
                if (!members.get(j).getUser().getMsisdn().equals(currentMsisdn)) {
                    msisdn = members.get(j).getUser().getMsisdn();
                }
            }
            // Waves are attached only to contacts already in the map, and a later wave for the
            // same contact replaces an earlier one.
            ContactSearchHome home = map.get(msisdn);
            if (home != null) {
                home.setWave(activeWaves.get(i));
            }
        }
        return new ArrayList<>(contactsByMsisdn.values());
    }
}
