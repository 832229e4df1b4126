/*
 * Stand-in for com.arthenica.mobileffmpeg.Config (mobile-ffmpeg, not published in a usable form): the return
 * code that FFmpeg.execute answers when the command succeeded.
 */
package com.arthenica.mobileffmpeg;

public class Config {

    public static final int RETURN_CODE_SUCCESS = 0;

    private Config() {
    }
}
