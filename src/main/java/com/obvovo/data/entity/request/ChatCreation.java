/*
 * Describes a chat to create: the member ids and a title go in through the constructor. The id,
 * the wave chat members and the update time are filled in later through setters. The member list
 * is stored as the same reference the caller passed, so later edits to that list show here.
 */
package com.obvovo.data.entity.request;

import com.obvovo.data.entity.BaseEntity;
import com.obvovo.data.entity.WaveChatMember;

import java.util.ArrayList;

public class ChatCreation implements BaseEntity {
    private long id;
    private ArrayList<Long> chat_members;
    private ArrayList<WaveChatMember> wave_chat_members;
    private String title;
    private String updated_at;

    /**
     * Leaves id at 0, and wave_chat_members and updated_at null, until their setters run.
     */
    public ChatCreation(ArrayList<Long> chat_members, String title) {
        this.chat_members = chat_members;
        this.title = title;
    }

    public ArrayList<Long> getChat_members() {
        return chat_members;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public ArrayList<WaveChatMember> getWave_chat_members() {
        return wave_chat_members;
    }

    public void setChat_members(ArrayList<Long> chat_members) {
        this.chat_members = chat_members;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public void setWave_chat_members(ArrayList<WaveChatMember> wave_chat_members) {
        this.wave_chat_members = wave_chat_members;
    }

    /**
     * Lists print through ArrayList's own format, so members 1 and 2 show as "[1, 2]", and unset
     * fields print as "null".
     */
    @Override
    public String toString() {
        return "ChatCreation{" +
                "\nid=" + id +
                "\nchat_members=" + chat_members +
                "\nwave_chat_members=" + wave_chat_members +
                "\ntitle=" + title +
                "\nupdated_at=" + updated_at +
                "\n" +
                '}';
    }
}
