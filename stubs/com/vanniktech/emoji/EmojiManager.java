// Stand-in for vanniktech Emoji (0.7.0 API; emoji-ios has no AndroidX build): holds the installed
// provider; emoji views require one to be installed before they are created.
package com.vanniktech.emoji;

public final class EmojiManager {

    private static EmojiProvider provider;

    private EmojiManager() {
    }

    public static synchronized void install(EmojiProvider emojiProvider) {
        provider = emojiProvider;
    }

    static synchronized void verifyInstalled() {
        if (provider == null) {
            throw new IllegalStateException("Please install an EmojiProvider through the EmojiManager.install() method first.");
        }
    }
}
