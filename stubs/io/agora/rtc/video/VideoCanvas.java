// Stand-in for the Agora RTC 3.x SDK (native, unusable here): no audio or video; engines in one JVM meet by channel name.
package io.agora.rtc.video;

import android.view.View;

/** Where a user's video would be drawn; nothing is drawn. */
public class VideoCanvas {
    public static final int RENDER_MODE_HIDDEN = 1;

    public View view;
    public int renderMode;
    public int uid;

    public VideoCanvas(View view, int renderMode, int uid) {
        this.view = view;
        this.renderMode = renderMode;
        this.uid = uid;
    }
}
