/*
 * Builds a RecyclerView of member avatars, with an optional meeting-point cell first and a '+'
 * cell last. Faces come either from a Wave's valid members or from a FaceItem list, depending on
 * which constructor was used; the other source stays null. getItemCount and getItemViewType derive
 * the same face count from that source. onCreateViewHolder inflates one layout per type and
 * attaches the public click listeners. onBindViewHolder fills only face cells, adding a status
 * icon when a wave is present.
 */
package com.obvovo.components;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obvovo.R;
import com.obvovo.data.entity.User;
import com.obvovo.data.entity.Wave;
import com.obvovo.data.entity.WaveMemberStatus;
import com.obvovo.data.entity.WaveStatus;

import app.alphabet.ViewInflater;
import app.core.AppPreferences;
import app.di.AppComponent;

import java.util.List;

public class FaceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes; getItemViewType returns them and both onCreateViewHolder and
     * onBindViewHolder branch on them.
     */
    private static final int FACE_ITEM = 0;
    private static final int MEETING_POINT_ITEM = 1;
    private static final int MORE_ITEM = 2;

    /**
     * Set only by the Wave constructor; when non-null, binding reads faces and status from it even
     * if faceMembers is also set.
     */
    public Wave wave;
    public final List<FaceItem> faceMembers;
    public View.OnClickListener onMoreClickListener;
    public View.OnClickListener onFaceClickListener;
    public View.OnClickListener onMeetingPointClickListener;
    /**
     * Adds a leading meeting-point cell and shifts every face position by one; it starts false and
     * changes only through this public field.
     */
    public boolean hasMeetingPoint;
    public long currentUserId;
    /**
     * When false, the '+' cell is still counted but is inflated with visibility GONE and no click
     * listener.
     */
    public boolean allowMore;

    /**
     * Wave mode: faces and their status come from the wave, and faceMembers stays null.
     */
    public FaceAdapter(Wave wave) {
        this.hasMeetingPoint = false;
        faceMembers = null;
        allowMore = true;
        // The value from getOwnUserId is used as the current user's id to pick the partner of a
        // one-to-one wave.
        currentUserId = ((AppPreferences) AppComponent.getInstance().getUserSession()).getOwnUserId();
        this.wave = wave;
        // Only one-to-one waves are checked; the partner seen from currentUserId decides whether
        // the '+' cell is offered.
        if (!this.wave.isWaveGroup()) {
            if (this.wave.getWavePartner(currentUserId).getUser().isWendy()) {
                allowMore = false;
            }
        }
    }

    public FaceAdapter(List<FaceItem> users) {
        this.hasMeetingPoint = false;
        faceMembers = users;
        allowMore = true;
        // With exactly two faces, either user with a non-null id and isWendy hides the '+' cell;
        // lists of any other size keep it.
        if (users.size() == 2) {
            if (faceMembers.get(0).user.getId() != null && faceMembers.get(0).user.isWendy()) {
                allowMore = false;
            }
            else if (faceMembers.get(1).user.getId() != null && faceMembers.get(1).user.isWendy()) {
                allowMore = false;
            }
        }
        this.wave = null;
    }

    @Override
    public int getItemCount() {
        int numFaces;

        if (faceMembers != null) {
            numFaces = faceMembers.size();
        } else if (wave != null && wave.getValidWaveMembers() != null) {
            numFaces = wave.getValidWaveMembers().size();
        } else {
            numFaces = 0;
        }
        // plus 1 for the '+' button
        numFaces++;
        // With 3 faces the count is 4, or 5 with a meeting point: meeting point at 0, faces at 1
        // to 3 and '+' at 4.
        return hasMeetingPoint ? numFaces + 1 : numFaces;
    }

    @Override
    public int getItemViewType(int position) {
        int numFaces;
        int type = FACE_ITEM;

        // Must compute the same face count as getItemCount so every reported position maps to a
        // valid type.
        if (faceMembers != null) {
            numFaces = faceMembers.size();
        } else if (wave != null && wave.getValidWaveMembers() != null) {
            numFaces = wave.getValidWaveMembers().size();
        } else {
            numFaces = 0;
        }

        if (position == 0 && hasMeetingPoint) {
            return MEETING_POINT_ITEM;
        }

        // Every position past the faces is the '+' cell. With 3 faces and no meeting point,
        // positions 0 to 2 are faces and 3 is '+'. With a meeting point the faces sit at 1 to 3,
        // so the test becomes position > 3.
        if ((hasMeetingPoint && position > numFaces) || (!hasMeetingPoint && position >= numFaces)) {
            return MORE_ITEM;
        }

        return type;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder viewHolder;

        switch (viewType) {
            // The default branch also serves FACE_ITEM, so any unexpected type gets a face view.
            default:
                view = ViewInflater.inflate(parent, R.layout.recycler_view_faces_item, parent, false);
                // Listeners are read once per created view, so a listener assigned later reaches
                // only views created afterwards. One listener instance is shared by all cells of a
                // type and receives the clicked view.
                if (onFaceClickListener != null) {
                    view.setOnClickListener(onFaceClickListener);
                }
                viewHolder = new FaceViewHolder(view);
                break;
            case MEETING_POINT_ITEM:
                view = ViewInflater.inflate(parent, R.layout.recycler_view_faces_meeting_point_item, parent, false);
                if (onMeetingPointClickListener != null) {
                    view.setOnClickListener(onMeetingPointClickListener);
                }
                viewHolder = new PlaceholderViewHolder(view);
                break;
            case MORE_ITEM:
                view = ViewInflater.inflate(parent, R.layout.recycler_view_faces_more_item, parent, false);
                if(allowMore) {
                    if (onMoreClickListener != null) {
                        view.setOnClickListener(onMoreClickListener);
                    }
                } else {
                    view.setVisibility(View.GONE);
                }
                viewHolder = new PlaceholderViewHolder(view);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        FaceViewHolder viewHolder;
        // Meeting-point and '+' cells carry no data, so only face holders are bound.
        if (holder.getItemViewType() == FACE_ITEM) {
            viewHolder = (FaceViewHolder) holder;
            // Holders are recycled, so the icon is made visible again before the branches below
            // may hide it.
            viewHolder.statusIcon.setVisibility(View.VISIBLE);
            if (wave != null) {
                // Face positions are shifted back by one when the meeting point occupies position
                // 0.
                viewHolder.faceView.setUser(wave.getValidWaveMembers().get(hasMeetingPoint ? position - 1 : position).getUser());
                // In an ACTIVE wave, member state 3 shows the active icon. Otherwise, a member who
                // accepted the duration shows waiting-me at state 4 and waiting-other at any other
                // state. A member who has not accepted shows waiting-me.
                if (wave.getState() == WaveStatus.ACTIVE) {
                    if (wave.getValidWaveMembers().get(hasMeetingPoint ? position - 1 : position).getState() == 3) {
                        viewHolder.statusIcon.setImageResource(R.drawable.ic_wave_active);
                    } else {
                        if (wave.getValidWaveMembers().get(hasMeetingPoint ? position - 1 : position).isHasAcceptedDuration()) {
                            if (wave.getValidWaveMembers().get(hasMeetingPoint ? position - 1 : position).getState() == 4) {
                                viewHolder.statusIcon.setImageResource(R.drawable.ic_wave_waiting_me);
                            } else {
                                viewHolder.statusIcon.setImageResource(R.drawable.ic_wave_waiting_other);
                            }
                        } else {
                            viewHolder.statusIcon.setImageResource(R.drawable.ic_wave_waiting_me);
                        }
                    }
                } else if (wave.getState() == WaveStatus.WAITING) {
                    // In a WAITING wave the icon depends only on whether the member accepted the
                    // duration.
                    if (wave.getValidWaveMembers().get(hasMeetingPoint ? position - 1 : position).isHasAcceptedDuration()) {
                        viewHolder.statusIcon.setImageResource(R.drawable.ic_wave_waiting_other);
                    } else {
                        viewHolder.statusIcon.setImageResource(R.drawable.ic_wave_waiting_me);
                    }
                } else {
                    // Waves in any other state show no status icon.
                    viewHolder.statusIcon.setVisibility(View.GONE);
                }
            } else if (faceMembers != null) {
                // FaceItem lists carry no status, so the icon is always hidden.
                viewHolder.faceView.setUser(faceMembers.get(hasMeetingPoint ? position - 1 : position).user);
                viewHolder.statusIcon.setVisibility(View.GONE);
            } else {
                viewHolder.statusIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Looks up the avatar and status icon once per inflated face view, so binding does not search
     * the view tree again.
     */
    public class FaceViewHolder extends RecyclerView.ViewHolder {
        public AvatarImageView faceView;
        public ImageView statusIcon;

        FaceViewHolder(@NonNull View itemView) {
            super(itemView);
            faceView = itemView.findViewById(R.id.rivFace);
            statusIcon = itemView.findViewById(R.id.ivFaceStatus);
        }
    }

    /**
     * Wraps the meeting-point and '+' views, which need no view references because nothing is
     * bound into them.
     */
    public class PlaceholderViewHolder extends RecyclerView.ViewHolder {
        PlaceholderViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Carries the user whose avatar a list-based adapter shows.
     */
    public static class FaceItem {
        public User user;

        public FaceItem(User user, WaveMemberStatus state) {
            this.user = user;
        }
    }
}
