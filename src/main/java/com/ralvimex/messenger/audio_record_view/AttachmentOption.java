/*
 * An immutable value pairing an option id with its label and a drawable. getDefaultList builds the
 * six built-in options, each using a platform android.R drawable.
 */
package com.ralvimex.messenger.audio_record_view;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of the chat bar's attachment panel. The ids are the ones MessageActivity switches on:
 * 101 document, 102 video, 103 gallery, 104 audio, 105 location, 106 contact.
 */
public class AttachmentOption {

    /**
     * Listeners tell options apart by this id, not by the option's position in the list.
     */
    private final int id;
    private final String title;
    private final int resourceImage;

    public AttachmentOption(int id, String title, int resourceImage) {
        this.id = id;
        this.title = title;
        this.resourceImage = resourceImage;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getResourceImage() {
        return resourceImage;
    }

    /**
     * Returns a new ArrayList on each call, so a caller may remove or reorder entries for its own
     * bar. The order here is the order in which setAttachmentOptions adds the items to the panel.
     */
    public static List<AttachmentOption> getDefaultList() {
        List<AttachmentOption> list = new ArrayList<>();
        list.add(new AttachmentOption(101, "Document", android.R.drawable.ic_menu_agenda));
        list.add(new AttachmentOption(102, "Video", android.R.drawable.ic_media_play));
        list.add(new AttachmentOption(103, "Gallery", android.R.drawable.ic_menu_gallery));
        list.add(new AttachmentOption(104, "Audio", android.R.drawable.ic_btn_speak_now));
        list.add(new AttachmentOption(105, "Location", android.R.drawable.ic_menu_mylocation));
        list.add(new AttachmentOption(106, "Contact", android.R.drawable.ic_menu_myplaces));
        return list;
    }
}
