// Stand-in for vanniktech Emoji (0.7.0 API; emoji-ios has no AndroidX build): an emoji set. The
// stand-in draws emoji as the system font does, so a provider carries no images.
package com.vanniktech.emoji;

public interface EmojiProvider {
}
