/*
 * Callback through which an implementer receives the attachment option the user clicked.
 */
package com.ralvimex.messenger.audio_record_view;

public interface AttachmentOptionsListener {
    void onClick(AttachmentOption attachmentOption);
}
