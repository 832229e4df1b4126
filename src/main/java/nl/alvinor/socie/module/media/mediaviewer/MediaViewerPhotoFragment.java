/*
 * Shows one album photo as a page inside a parent fragment, with a zoomable foreground, a blurred
 * backdrop, and author, date, likes and comments overlays. newInstance puts the album and photo
 * into the arguments, and onViewCreated reads them back, binds the views and calls setPhoto, which
 * stores both and runs updateView to fill every part. On resume, if DataController reports the
 * photo id as pending an update, the photo is fetched again and the album id is recorded in its
 * place. The network response replaces the photo but refreshes only the comments button. The
 * parent fragment's view must already exist, because the foreground setup looks up views inside
 * it.
 */
package nl.alvinor.socie.module.media.mediaviewer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;

import nl.alvinor.socie.FullScreenFragmentActivity;
import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.EmojiViewHelper;
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.AlbumPhotosResponse;
import nl.alvinor.socie.model.MediaAlbum;
import nl.alvinor.socie.module.media.PhotoBottomSheetBuilder;
import nl.alvinor.socie.module.media.zoomable.ZoomableDraweeView;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.WidgetAvatar;

import org.joda.time.DateTime;

/**
 * Acts as the OnMenuClickListener for its page, so a menu click opens the photo bottom sheet for
 * the current album and photo.
 */
public class MediaViewerPhotoFragment
    extends Fragment
    implements OnMenuClickListener
{
    private ImageView              backgroundImageView;
    private ZoomableDraweeView     foregroundImageView;
    private View                   overlayViewGroup;
    private WidgetAvatar           avatar;
    private TextView               membershipNameText;
    private TextView               createdText;
    private LinearLayout           likesContainer;
    private TextView               commentsButton;

    /**
     * Both stay null until onViewCreated reads the arguments, which is why each entry point checks
     * them before use; OnPhotoLoadedListener later replaces photo with a fresh copy.
     */
    private MediaAlbum             album;
    private AlbumPhotosResponse    photo;

    /**
     * Stores both objects as Serializable under the keys "album" and "photo", which are the keys
     * onViewCreated reads back. A fragment built with the bare constructor has no arguments, so
     * requireArguments would throw.
     */
    public static MediaViewerPhotoFragment newInstance( MediaAlbum album, AlbumPhotosResponse photo )
    {
        Bundle bundle = new Bundle( );
        bundle.putSerializable( "album", album );
        bundle.putSerializable( "photo", photo );
        MediaViewerPhotoFragment fragment = new MediaViewerPhotoFragment( );
        fragment.setArguments( bundle );
        return fragment;
    }

    /**
     * Passing the layout id lets Fragment inflate media_viewer_photo_fragment itself, so there is
     * no onCreateView.
     */
    public MediaViewerPhotoFragment( )
    {
        super( R.layout.media_viewer_photo_fragment );
    }

    @Override
    public void onViewCreated( View view, Bundle savedInstanceState )
    {
        super.onViewCreated( view, savedInstanceState );

        // The arguments are read here rather than in onCreate, so album and photo are set just
        // before the views that need them are bound.
        album = (MediaAlbum)requireArguments( ).getSerializable( "album" );
        photo = (AlbumPhotosResponse)requireArguments( ).getSerializable( "photo" );

        backgroundImageView = requireView( ).findViewById( R.id.background_image_view );
        foregroundImageView = requireView( ).findViewById( R.id.foreground_image_view );
        overlayViewGroup = requireView( ).findViewById( R.id.overlay_view_group );
        avatar = requireView( ).findViewById( R.id.avatar );
        membershipNameText = requireView( ).findViewById( R.id.membership_name_text );
        createdText = requireView( ).findViewById( R.id.created_text );
        likesContainer = requireView( ).findViewById( R.id.likes_container );
        commentsButton = requireView( ).findViewById( R.id.comments_button );

        // A bundle with a missing or null entry leaves the page blank instead of failing in the
        // init methods.
        if( album != null && photo != null )
        {
            setPhoto( album, photo );
        }
    }

    @Override
    public void onResume( )
    {
        super.onResume( );
        if( album != null && photo != null )
        {
            UtilAnalytics.logScreen( getContext( ), "Media Item", "photo_id", photo._id );
            // The reload happens only when removeObjectIdToUpdate returns true for this photo id,
            // so an ordinary resume does not refetch.
            if( DataController.getInstance( ).removeObjectIdToUpdate( photo._id ) )
            {
                loadPhoto( );
                // After reloading the photo, the album's id is recorded as the next object to
                // update.
                DataController.getInstance( ).setObjectIdToUpdate( album.get_id( ) );
            }
        }
    }

    @Override
    public void onMenuClick( )
    {
        if( album != null && photo != null )
        {
            // The third constructor argument is passed as null, so the sheet gets only the album
            // and the photo.
            PhotoBottomSheetBuilder builder
                = new PhotoBottomSheetBuilder( this, album, null, photo );
            builder.newInstance( ).show( );
        }
    }

    protected void setPhoto( MediaAlbum album, AlbumPhotosResponse photo )
    {
        this.album = album;
        this.photo = photo;
        updateView( );
    }

    private void updateView( )
    {
        // The backdrop thread starts first, so its blocking download runs while the remaining
        // views are filled on the UI thread.
        new Thread( new LoadBackgroundImageRunnable( ) ).start( );

        initForegroundImage( );
        initShadowGradient( );
        initMembership( );
        initCreatedText( );
        initLikes( );
        updateCommentsButton( );
    }

    private void initForegroundImage( )
    {
        // The full-size image is loaded through a Fresco controller into the zoomable view, and
        // its URL is built from the photo id.
        Uri uri = Uri.parse( ImageHelper.getLargeImageById( getContext( ), photo._id ) );
        AbstractDraweeController controller
            = Fresco.newDraweeControllerBuilder( ).setUri( uri ).build( );
        foregroundImageView.setController( controller );

        // Requires a parent fragment whose view contains top_view_group. MediaViewerTouchListener
        // also looks up view_pager in that same view, so both ids must be there.
        View topViewGroup = getParentFragment( ).getView( ).findViewById( R.id.top_view_group );
        MediaViewerTouchListener touchListener
            = new MediaViewerTouchListener( getParentFragment( ),
                                            foregroundImageView,
                                            backgroundImageView,
                                            overlayViewGroup,
                                            topViewGroup );
        foregroundImageView.setOnTouchListener( touchListener );
    }

    private void initShadowGradient( )
    {
        int bgPopUp = ContextCompat.getColor( getContext( ), R.color.bgPopUp );
        // The four stops run top to bottom as shade, clear, clear, shade. This darkens only the
        // upper and lower edges, where the author row and the buttons sit.
        int[] colors = { bgPopUp, 0, 0, bgPopUp };
        GradientDrawable drawable
            = new GradientDrawable( GradientDrawable.Orientation.TOP_BOTTOM, colors );
        overlayViewGroup.setBackground( drawable );
    }

    private void initMembership( )
    {
        avatar.setBorderRadiusRounded( );

        // Guests never see the author. A photo without appendedMembership hides both the avatar
        // and the name.
        if( photo != null && photo.appendedMembership != null
            && !SocieAuthHandler.isMeMembershipGuest( ) )
        {
            String avatarUrl = MembershipHelper.getAvatarUrl( getContext( ), photo.appendedMembership );
            avatar.setImageURI( avatarUrl );
            avatar.setPlaceholderText( MembershipHelper.getAvatarLetters( photo.appendedMembership ) );
            avatar.setVisibility( View.VISIBLE );

            String fullName = MembershipHelper.getFullName( getContext( ), photo.appendedMembership );
            membershipNameText.setText( fullName );
            membershipNameText.setVisibility( View.VISIBLE );

            OnMembershipClickListener onMembershipClickListener = new OnMembershipClickListener( );
            avatar.setOnClickListener( onMembershipClickListener );
            membershipNameText.setOnClickListener( onMembershipClickListener );
        }
        else
        {
            avatar.setVisibility( View.GONE );
            membershipNameText.setVisibility( View.GONE );
        }
    }

    private void initCreatedText( )
    {
        // The field is hidden first, so it stays hidden for guests and for photos without a
        // created date.
        createdText.setVisibility( View.GONE );
        if( photo != null && !SocieAuthHandler.isMeMembershipGuest( ) )
        {
            DateTime dateTime = photo.getCreated( );
            if( dateTime != null )
            {
                String created = DateHelper.formatDate( getContext( ), dateTime );
                createdText.setText( created );
                createdText.setVisibility( View.VISIBLE );
            }
        }
    }

    private void initLikes( )
    {
        if( !SocieAuthHandler.isMeMembershipGuest( ) )
        {
            Context context = getContext( );
            // EmojiViewHelper needs a FragmentActivity. When the context is not one, or the user
            // is a guest, the likes container is left untouched.
            if( context instanceof FragmentActivity )
            {
                FragmentActivity activity = (FragmentActivity)context;
                if( photo != null )
                {
                    new EmojiViewHelper( ).initDark( activity, likesContainer, album.module_id,
                                                     "photos", photo._id );
                }
            }
        }
    }

    private void updateCommentsButton( )
    {
        // The button is hidden first and shown only when the album type is "SOCIE" (any case), the
        // community account type is not "START", and the user is not a guest.
        commentsButton.setVisibility( View.GONE );

        if( album != null && album.getType( ) != null && album.getType( ).equalsIgnoreCase( "SOCIE" )
            && !DataController.getInstance( ).getCommunity( ).getAccountType( ).equalsIgnoreCase( "START" )
            && !SocieAuthHandler.isMeMembershipGuest( ) )
        {
            // Example: a commentCount of 1 shows the singular string, while 0 or 5 shows the
            // plural string with "0" or "5" filled in.
            if( photo.commentCount == 1 )
            {
                commentsButton.setText( getString( R.string.common_comment_single ) );
            }
            else
            {
                commentsButton.setText( getString( R.string.common_comments_many,
                                                   String.valueOf( photo.commentCount ) ) );
            }
            commentsButton.setVisibility( View.VISIBLE );
            commentsButton.setOnClickListener( new OnCommentsButtonClickListener( ) );
        }
    }

    /**
     * The result arrives asynchronously in OnPhotoLoadedListener, and the request uses the photo's
     * own album_id together with the album's module and page ids.
     */
    private void loadPhoto( )
    {
        if( album != null && photo != null )
        {
            OnPhotoLoadedListener onPhotoLoadedListener
                = new OnPhotoLoadedListener( getContext( ) );
            VolleyFeedLoader volleyFeedLoader
                = new VolleyFeedLoader( onPhotoLoadedListener, getContext( ) );
            volleyFeedLoader.getPageAlbumPhoto( album.module_id, album.getPage_id( ),
                                                photo.album_id,
                                                photo._id );
        }
    }

    /**
     * Runs on a plain worker thread, because the thumbnail is fetched synchronously as a Bitmap.
     * After blurImage runs on it, the bitmap is posted to the UI thread; if the fragment has lost
     * its activity by then, nothing is posted.
     */
    private class LoadBackgroundImageRunnable
        implements Runnable
    {
        @Override
        public void run( )
        {
            String thumbUrl = ImageHelper.getThumbImageById( getContext( ), photo._id );
            Bitmap largeImage = ImageHelper.getBitmapFromUrl( thumbUrl );
            if( largeImage != null )
            {
                ImageHelper.blurImage( getContext( ), largeImage );
                Runnable runnable
                    = new SetBackgroundImageRunnable( backgroundImageView, largeImage );
                if( getActivity( ) != null )
                {
                    getActivity( ).runOnUiThread( runnable );
                }
            }
        }
    }

    private class OnCommentsButtonClickListener
        implements View.OnClickListener
    {
        @Override
        public void onClick( View v )
        {
            // Only accounts with the "user" role open the comments screen; for anyone else the
            // click does nothing.
            if( SocieAuthHandler.getInstance( ).hasRole( "user" ) )
            {
                Intent intent
                    = new Intent( getContext( ), FullScreenFragmentActivity.class );
                intent.putExtra( "start_destination",
                                 R.id.comments_fragment );
                intent.putExtra( "module_id", album.module_id );
                intent.putExtra( "idKey", "photos" );
                intent.putExtra( "idValue", photo._id );
                startActivity( intent );
            }
        }
    }

    /**
     * Replaces the photo field with the freshly fetched copy but refreshes only the comments
     * button. The image, author, date and likes keep showing what was bound at setPhoto.
     */
    private final class OnPhotoLoadedListener
        extends VolleyFeedLoader.SocieVolleyFeedListener<AlbumPhotosResponse>
    {
        private OnPhotoLoadedListener( Context context )
        {
            super( context );
        }

        @Override
        public void onResponse( AlbumPhotosResponse photo )
        {
            MediaViewerPhotoFragment.this.photo = photo;
            updateCommentsButton( );
        }
    }

    private class OnMembershipClickListener
        implements View.OnClickListener
    {
        @Override
        public void onClick( View v )
        {
            // Guards against a reloaded photo that no longer carries a membership, since the
            // listener was attached when the earlier copy did have one.
            if( MediaViewerPhotoFragment.this.photo.appendedMembership == null )
            {
                return;
            }

            Intent intent
                = new Intent( getContext( ), FullScreenFragmentActivity.class );
            intent.putExtra( "start_destination",
                             R.id.membership_fragment );
            intent.putExtra( "membership_id",
                             MediaViewerPhotoFragment.this.photo.appendedMembership._id );
            startActivity( intent );
        }
    }
}
