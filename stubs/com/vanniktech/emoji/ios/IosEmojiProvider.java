// Stand-in for vanniktech Emoji's iOS set (emoji-ios has no AndroidX build).
package com.vanniktech.emoji.ios;

import com.vanniktech.emoji.EmojiProvider;

public class IosEmojiProvider implements EmojiProvider {
}
