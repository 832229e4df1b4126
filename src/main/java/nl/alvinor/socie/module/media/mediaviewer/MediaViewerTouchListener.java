/*
 * Turns raw touches on a media page into gestures: onTouch feeds each event to a GestureDetector
 * whose callbacks are this class. A single tap toggles the overlays, and a double tap zooms to two
 * times or back to one. A one-finger vertical drag while unzoomed moves the foreground and fades
 * the background and overlays. Releasing snaps everything back, while a fast vertical fling
 * animates the view off screen and dismisses the fragment if it is a DialogFragment. The
 * isBlockedByScroll flag and the zoom scale together decide whether ViewPager2 may take horizontal
 * swipes.
 */
package nl.alvinor.socie.module.media.mediaviewer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import nl.alvinor.socie.R;
import nl.alvinor.socie.module.media.zoomable.AbstractAnimatedZoomableController;
import nl.alvinor.socie.module.media.zoomable.ZoomableController;
import nl.alvinor.socie.module.media.zoomable.ZoomableDraweeView;

public class MediaViewerTouchListener
    extends GestureDetector.SimpleOnGestureListener
    implements View.OnTouchListener
{
    /**
     * Compared with the fling velocity from GestureDetector, in pixels per second; slower vertical
     * flings fall through to the snap-back path.
     */
    private static final int                              MOVE_OF_SCREEN_MINIMAL_VELOCITY_Y = 500;
    private static final float                            DOUBLE_TAP_ZOOM_FACTOR            = 2f;
    /**
     * Milliseconds, shared by every fade, slide and zoom animation here.
     */
    private static final int                              ANIMATION_DURATION                = 200;

    private final GestureDetector                         detector;

    private final Fragment                                fragment;
    private final View                                    foregroundView;
    private final View                                    backgroundView;
    /**
     * The varargs array is cloned, so later writes to the caller's array do not change which views
     * fade.
     */
    private final View[]                                  overlayViews;
    private final ViewPager2                              viewPager;

    /**
     * Set when a vertical drag starts and cleared only by resetViews; while it is true, onTouch
     * keeps the pager from taking swipes.
     */
    private boolean                                       isBlockedByScroll;

    public MediaViewerTouchListener( Fragment fragment, View foregroundView,
                                     View backgroundView, View... overlayViews )
    {
        this.fragment = fragment;
        // The fragment's view must already exist and contain view_pager, or this lookup fails.
        this.viewPager = fragment.getView( ).findViewById( R.id.view_pager );
        this.foregroundView = foregroundView;
        this.backgroundView = backgroundView;
        this.overlayViews = overlayViews.clone( );
        this.detector = new GestureDetector( foregroundView.getContext( ), this );
    }

    @Override
    public boolean onTouch( View v, MotionEvent event )
    {
        // Events the detector consumes, such as taps, double taps, drag steps and dismissing
        // flings, stop here.
        boolean result = detector.onTouchEvent( event );
        if( result )
        {
            return true;

        }
        else if( ( event.getAction( )
                  == MotionEvent.ACTION_UP
                 || event.getAction( )
                     == MotionEvent.ACTION_CANCEL )
                 && !isZoomed( ) )
        {
            // A lift or cancel the detector did not consume, while the image is not zoomed, ends a
            // drag that had no dismissing fling, so the views animate back.
            resetViews( );
            return true;
        }
        if( foregroundView instanceof ZoomableDraweeView )
        {
            ZoomableDraweeView zoomableDraweeView = (ZoomableDraweeView)foregroundView;
            ZoomableController zoomableController = zoomableDraweeView.getZoomableController( );
            // Pager swiping is allowed only when no vertical drag is active and the scale is at
            // most 1, so panning a zoomed image does not turn the page.
            viewPager.setUserInputEnabled( !isBlockedByScroll
                                           && zoomableController.getScaleFactor( )
                                               <= 1 );
        }
        return v.performClick( );
    }

    private void resetViews( )
    {
        viewPager.setUserInputEnabled( true );
        isBlockedByScroll = false;
        foregroundView.animate( ).translationY( 0 ).setDuration( ANIMATION_DURATION ).start( );
        backgroundView.animate( ).alpha( 1 ).setDuration( ANIMATION_DURATION ).start( );
        for( View view : overlayViews )
        {
            view.animate( ).alpha( 1 ).setDuration( ANIMATION_DURATION ).start( );
        }
    }

    @Override
    public boolean onSingleTapUp( MotionEvent e )
    {
        for( View view : overlayViews )
        {
            // Each overlay is toggled from its own alpha. Example: an overlay left at 0.4 by an
            // unfinished drag fades to 0 rather than to 1.
            if( view.getAlpha( )
                == 0 )
            {
                view.animate( ).alpha( 1 ).setDuration( ANIMATION_DURATION ).start( );
            }
            else
            {
                view.animate( ).alpha( 0 ).setDuration( ANIMATION_DURATION ).start( );
            }
        }
        return true;
    }

    @Override
    public boolean onScroll( MotionEvent e1, MotionEvent e2, float distanceX, float distanceY )
    {
        // Multi-finger moves are left to the zoomable view for pinching.
        if( e2.getPointerCount( )
            == 1 )
        {
            // Only mostly vertical moves on an unzoomed image start the drag; horizontal moves
            // stay with the pager.
            if( Math.abs( distanceY )
                > Math.abs( distanceX )
                && !isZoomed( ) )
            {
                viewPager.setUserInputEnabled( false );
                isBlockedByScroll = true;
                foregroundView.setTranslationY( e2.getRawY( ) - e1.getY( ) );
                updateBackgroundAlpha( );
                return true;
            }
        }
        return super.onScroll( e1, e2, distanceX, distanceY );
    }

    /**
     * Views that are not a ZoomableDraweeView with an animated controller always count as
     * unzoomed.
     */
    private boolean isZoomed( )
    {
        return foregroundView instanceof ZoomableDraweeView
                   && ((ZoomableDraweeView)foregroundView).getZoomableController( ) instanceof AbstractAnimatedZoomableController
                   && ((ZoomableDraweeView)foregroundView).getZoomableController( )
                          .getScaleFactor( )
                          > 1;
    }

    private void updateBackgroundAlpha( )
    {
        // Example: with a height of 1000 and a translation of 250, the background alpha is 1 -
        // 250/500 = 0.5 and the overlays reach 1 - 250/250 = 0, so the overlays fade twice as
        // fast.
        backgroundView.setAlpha( 1
                                 - Math.abs( foregroundView.getTranslationY( ) )
                                     / ( foregroundView.getHeight( ) / 2f ) );
        for( View view : overlayViews )
        {
            view.setAlpha( 1
                           - Math.abs( foregroundView.getTranslationY( ) )
                               / ( foregroundView.getHeight( ) / 4f ) );
        }
    }

    @Override
    public boolean onDoubleTap( MotionEvent e )
    {
        if( foregroundView instanceof ZoomableDraweeView )
        {
            ZoomableDraweeView zoomableDraweeView = (ZoomableDraweeView)foregroundView;
            ZoomableController zoomableController = zoomableDraweeView.getZoomableController( );
            if( zoomableController instanceof AbstractAnimatedZoomableController )
            {
                // Toggles the zoom: from a scale at or below 1 it zooms to DOUBLE_TAP_ZOOM_FACTOR,
                // otherwise back to 1.
                float scale = 1;
                if( zoomableController.getScaleFactor( ) <= 1 )
                {
                    scale = DOUBLE_TAP_ZOOM_FACTOR;
                }
                AbstractAnimatedZoomableController
                    animatedZoomableController
                    = (AbstractAnimatedZoomableController)zoomableController;
                // The tapped point is mapped into image coordinates, so the zoom centres on what
                // was tapped.
                PointF rawPoint = new PointF( e.getRawX( ), e.getRawY( ) );
                animatedZoomableController.zoomToPoint( scale,
                                                        animatedZoomableController.mapViewToImage( rawPoint ),
                                                        rawPoint, 7,
                                                        ANIMATION_DURATION, null );
                return true;
            }
        }
        return super.onDoubleTap( e );
    }

    @Override
    public boolean onFling( MotionEvent eDownMotionEvent, MotionEvent eUpMotionEvent, float velocityX, float velocityY )
    {
        boolean moveY = Math.abs( velocityY ) > Math.abs( velocityX );
        if( moveY && Math.abs( velocityY ) > MOVE_OF_SCREEN_MINIMAL_VELOCITY_Y && !isZoomed( ) )
        {
            // A positive value means the finger moved up, so the view leaves through the top.
            // Example: with a height of 1800, an upward flick animates y to -1800, and a downward
            // one to 1800.
            float distanceY = eDownMotionEvent.getRawY( ) - eUpMotionEvent.getRawY( );
            moveOutOfScreenAndGoBack( distanceY );
            return true;
        }
        return super.onFling( eDownMotionEvent, eUpMotionEvent, velocityX, velocityY );
    }

    private void moveOutOfScreenAndGoBack( float distanceY )
    {
        int distance = foregroundView.getHeight( );
        if( distanceY > 0 )
        {
            distance = -distance;
        }
        MoveOutOfScreenAnimatorListener moveOutOfScreenAnimatorListener
            = new MoveOutOfScreenAnimatorListener( );
        // This animates the absolute y position, not translationY. The listener dismisses the
        // dialog only once the slide finishes.
        foregroundView.animate( ).y( distance ).setDuration( ANIMATION_DURATION )
            .setListener( moveOutOfScreenAnimatorListener ).start( );
        backgroundView.animate( ).alpha( 0 ).setDuration( ANIMATION_DURATION ).start( );
        for( View view : overlayViews )
        {
            view.animate( ).alpha( 0 ).setDuration( ANIMATION_DURATION ).start( );
        }
    }

    private class MoveOutOfScreenAnimatorListener
        extends AnimatorListenerAdapter
    {
        @Override
        public void onAnimationEnd( Animator animation )
        {
            // Only a DialogFragment is dismissed, and it is allowed after the state is saved,
            // since the animation may end after the host has stopped; for any other fragment,
            // nothing more happens here.
            if( fragment instanceof DialogFragment )
            {
                ( (DialogFragment)fragment ).dismissAllowingStateLoss( );
            }
        }
    }
}
