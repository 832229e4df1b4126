/*
 * Wraps the ExoPlayer PlayerView with its built-in controller turned off and every touch reported
 * as consumed, so touches on it are never passed further.
 */
package nl.alvinor.socie.module.media.mediaviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.google.android.exoplayer2.ui.PlayerView;

public class MediaViewerPlayerView
    extends PlayerView
{
    public MediaViewerPlayerView( Context context, AttributeSet attrs )
    {
        super( context, attrs );
        setUseController( false );
    }

    @Override
    public boolean onTouchEvent( MotionEvent event )
    {
        return true;
    }
}
