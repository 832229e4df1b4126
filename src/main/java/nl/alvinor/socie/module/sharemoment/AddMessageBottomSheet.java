/*
 * Provides the shared base for a full-screen sheet where the user writes a post with member
 * mentions, attaches images and videos, and picks whether to post as themselves or as one of the
 * groups loaded from the server. Subclasses supply the post action through setupPostButton. Picked
 * images go straight into images as Uris. Each picked video runs on its own background thread that
 * checks size and type, re-encodes with FFmpeg if needed, takes a squared thumbnail and adds a
 * MediaHolder to videosSelected. updateMedia then rebuilds the preview strip from both lists.
 * While videos are processed, a loading overlay blocks touches and cancel, and a static counter
 * hides it again once the running count reaches zero.
 */
package nl.alvinor.socie.module.sharemoment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.google.common.io.ByteStreams;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.FileHelper;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.helper.MediaPickerHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.SnackbarHelper;
import nl.alvinor.socie.helper.StringHelper;
import nl.alvinor.socie.helper.TextViewHelper;
import nl.alvinor.socie.model.AppendedGroup;
import nl.alvinor.socie.model.File;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.MentionableMembershipResponse;
import nl.alvinor.socie.model.MomentFile;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.module.media.mediaviewer.MediaViewerFragment;
import nl.alvinor.socie.module.members.AbstractBottomSheetFullScreen;
import nl.alvinor.socie.module.sharemoment.tags.TagEditTextView;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.BottomSheetToolbar;
import nl.alvinor.socie.widget.OptionsBottomSheet;
import nl.alvinor.socie.widget.WidgetAvatar;

public abstract class AddMessageBottomSheet extends AbstractBottomSheetFullScreen {

	/**
	 * Size limit in kilobytes: a video at or above it is re-encoded first, and it is rejected
	 * unless its size afterwards is below it.
	 */
	private static final int MAX_FILE_SIZE_KB = 50000;
	/**
	 * Counts running AddVideoRunnable instances across all sheets, since it is static. It is
	 * changed only under the class lock, rising at the start of each run and falling at the end.
	 */
	private static int videoConverterRunnerCount = 0;

	protected View loadingAnimationContainer;
	private ViewGroup membershipContainer;
	private WidgetAvatar avatarWidget;
	private TextView postOnBehalfNameText;
	private TextView changeButton;
	protected TagEditTextView writePostText;
	private ViewGroup addMediaContainer;
	protected TextView addMediaButton;
	private TextView loadingText;
	protected BottomSheetToolbar toolbar;

	protected AppendedGroup group;
	protected String moduleId;
	private Membership postOnBehalf;
	protected AppendedGroup postOnBehalfGroup;
	/**
	 * Groups the user may post on behalf of, filled by loadCommentGroups. While it is empty, the
	 * author picker stays hidden.
	 */
	protected final Collection<AppendedGroup> commentGroups = new ArrayList<>();

	/**
	 * Mixed list: Uri entries are newly picked local images and KeyId entries are existing images
	 * by id. updateMedia ignores any other type, but getTotalUploadCount still counts it.
	 */
	protected final ArrayList<Object> images = new ArrayList<>();
	/**
	 * Background video runners fill this under a lock on the list, and the UI thread reads it when
	 * rebuilding previews.
	 */
	protected final ArrayList<MediaHolder> videosSelected = new ArrayList<>();

	/**
	 * Holds either a processed local video (uri, bytes, squared thumbnail, content type) or
	 * existing media known only by id. updateMedia uses the bitmap when present and otherwise
	 * looks the file up by id.
	 */
	public static class MediaHolder {
		protected byte[] bytes;
		protected String type;
		protected String id;
		private Bitmap bitmap;
		private Uri uri;
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		return inflater.inflate(R.layout.add_moment_bottom_sheet, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// group may be null. In that case comment groups are loaded and no subtitle is shown.
		moduleId = requireArguments().getString("module_id");
		group = (AppendedGroup) requireArguments().getSerializable("group");
		toolbar = view.findViewById(R.id.toolbar);
		membershipContainer = view.findViewById(R.id.membership_container);
		avatarWidget = view.findViewById(R.id.avatar_widget);
		postOnBehalfNameText = view.findViewById(R.id.post_on_behalf_name_text);
		changeButton = view.findViewById(R.id.change_button);
		writePostText = view.findViewById(R.id.write_post_text);
		addMediaContainer = view.findViewById(R.id.add_media_container);
		addMediaButton = view.findViewById(R.id.add_media_button);
		loadingAnimationContainer = view.findViewById(R.id.loading_animation_container);
		loadingText = view.findViewById(R.id.loading_text);

		// The author defaults to the current user's own membership until another option is picked.
		postOnBehalf = DataController.getInstance().getMeMembership();

		// These calls need the views bound above. updatePostOnBehalf first runs with commentGroups
		// still empty, so the author row starts hidden until loadCommentGroups gets a response.
		initToolbar();
		setupPostButton();
		updatePostOnBehalf();
		setupChangeButton();
		setupWritePostText();
		setupAddMediaButton();
		setupLoadingAnimationContainer();
		updateGroupName();
		loadCommentGroups();

		UtilAnalytics.logScreen(getContext(), "Moments Add", null, null);
	}

	@Override
	public void cancel() {
		// While the overlay is visible, cancel does nothing, so the sheet cannot be closed in the
		// middle of processing.
		if (loadingAnimationContainer.getVisibility() != View.VISIBLE) {
			super.cancel();
		}
	}

	private void initToolbar() {
		toolbar.setTitleText(R.string.moments_new_post);
		toolbar.setRightText(R.string.common_post);
		toolbar.setLeftOnClickListener(view -> cancel());
	}

	protected abstract void setupPostButton();

	protected void updatePostOnBehalf() {
		if (commentGroups.isEmpty()) {
			membershipContainer.setVisibility(View.GONE);
		} else {
			membershipContainer.setVisibility(View.VISIBLE);
		}

		// A group author takes precedence, with a 2/12 corner radius avatar, while a member gets a
		// round avatar. If both are null, the row keeps whatever it showed before.
		if (postOnBehalfGroup != null) {
			avatarWidget.setPlaceholderText(GroupHelper.getAvatarLetters(postOnBehalfGroup));

			String avatarUrl = GroupHelper.getAvatarUrl(getContext(), postOnBehalfGroup, false);
			avatarWidget.setBorderRadiusPercentage(2f / 12f);
			avatarWidget.setImageURI(avatarUrl);

			postOnBehalfNameText.setText(GroupHelper.getName(getContext(), postOnBehalfGroup));
		} else if (postOnBehalf != null) {
			avatarWidget.setPlaceholderText(postOnBehalf.appendedMembership.avatarLetters);

			String avatarUrl = MembershipHelper.getAvatarUrl(getContext(), postOnBehalf.appendedMembership);
			avatarWidget.setBorderRadiusRounded();
			avatarWidget.setImageURI(avatarUrl);

			String fullName = MembershipHelper.getFullName(getContext(), postOnBehalf.appendedMembership);
			postOnBehalfNameText.setText(fullName);
		}
	}

	private void setupChangeButton() {
		OptionsBottomSheet.OnDoneListener onDoneListener = new OptionsBottomSheet.OnDoneListener() {
			@Override
			public void onDone(OptionsBottomSheet.Option option) {
				// An option value of any other type leaves the author unchanged, but the row is
				// still refreshed.
				if (option.value instanceof AppendedGroup) {
					postOnBehalf = null;
					postOnBehalfGroup = (AppendedGroup) option.value;
				} else if (option.value instanceof Membership) {
					postOnBehalf = (Membership) option.value;
					postOnBehalfGroup = null;
				}

				updatePostOnBehalf();
			}
		};

		changeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The options are rebuilt on every click, so they reflect the current
				// commentGroups and the current choice.
				ArrayList<OptionsBottomSheet.Option> options = new ArrayList<>();

				OptionsBottomSheet.Option meOptions = new OptionsBottomSheet.Option();
				Membership meMembership = DataController.getInstance().getMeMembership();
				meOptions.text = MembershipHelper.getFullName(getContext(), meMembership.appendedMembership);
				// This is a reference comparison with the object just returned by getMeMembership.
				// The own-name option shows as checked only when postOnBehalf is that same
				// instance.
				meOptions.checked = postOnBehalfGroup == null && postOnBehalf == meMembership;
				meOptions.value = meMembership;
				options.add(meOptions);

				for (AppendedGroup commentGroup : commentGroups) {
					OptionsBottomSheet.Option option = new OptionsBottomSheet.Option();
					option.text = GroupHelper.getName(getContext(), commentGroup);
					// Groups are matched by _id, ignoring case.
					option.checked = postOnBehalfGroup != null && commentGroup._id.equalsIgnoreCase(postOnBehalfGroup._id);
					option.value = commentGroup;

					options.add(option);
				}

				OptionsBottomSheet bottomSheet = new OptionsBottomSheet(getContext(), options);
				bottomSheet.setTitleText(getString(R.string.moments_post_on_behalf));
				bottomSheet.setOnDoneListener(onDoneListener);
				bottomSheet.show();
			}
		});
	}

	private void setupWritePostText() {
		writePostText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// not used
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every edit to the text is reported through madeChanges.
				madeChanges();
			}

			@Override
			public void afterTextChanged(Editable s) {
				// not used
			}
		});

		// The keyboard opens on its own only for a fresh post: there are no arguments, or
		// hide_keyboard is false and neither an edit_moment_id nor an edit_comment_id is present.
		if (getArguments() == null ||
				(!getArguments().getBoolean("hide_keyboard", false) &&
				getArguments().getString("edit_moment_id") == null &&
				getArguments().getString("edit_comment_id") == null)) {
			TextViewHelper.showKeyboard(writePostText);
		}

		TextViewHelper.disableStyling(writePostText);
		TextViewHelper.enableScrollingInsideScrollView(writePostText);
	}

	protected void setupAddMediaButton() {
		addMediaButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogMediaPicker();
				// This reports a change as soon as the picker opens, before any media is actually
				// chosen.
				madeChanges();
			}
		});
	}

	private void setupLoadingAnimationContainer() {
		loadingAnimationContainer.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true; // Intercept touch events so no scrolling can happen
			}
		});
	}

	protected void updateMedia() {
		// The first child of the container is kept, and every preview added by an earlier call is
		// removed.
		while (this.addMediaContainer.getChildCount() > 1) {
			this.addMediaContainer.removeViewAt(1);
		}

		// Populate imageUrls with the URLs
		ArrayList<String> imageUrls = new ArrayList<>();
		ArrayList<KeyId> imagesListClone = new ArrayList<>();

		// i is the viewer start position for each widget in display order: videos first, then
		// images. Entries skipped in the image loop do not advance it.
		int i = 0;
		for (MediaHolder mediaHolder : videosSelected) {
			final AddMomentMediaWidget mediaWidget = new AddMomentMediaWidget(getContext());
			if (mediaHolder.bitmap != null) {
				mediaWidget.setImageBitmap(mediaHolder.bitmap);
			} else {
				// A holder without a thumbnail refers to existing media. Its first image from the
				// cached file is used, and if the file is not cached or has no images, the widget
				// stays blank.
				File mediaItem = DataController.getInstance().getFile(mediaHolder.id);

				if (mediaItem != null) {
					List<KeyId> images = mediaItem.getImages();
					if (images != null && !images.isEmpty()) {
						mediaWidget.setImageURI(Uri.parse(ImageHelper.getLargeImageById(getContext(), images.get(0).get_id())));
					}
				}
			}

			mediaWidget.setOnRemoveListener(new AddMomentMediaWidget.OnRemoveListener() {
				@Override
				public void remove() {
					// Removing one item rebuilds the whole strip and reports a change.
					videosSelected.remove(mediaHolder);
					updateMedia();
					madeChanges();
				}
			});
			addMediaContainer.addView(mediaWidget);
			mediaWidget.setOnClickListener(openImageViewer(imageUrls, imagesListClone, i));
			i++;
		}

		for (Object element : this.images) {
			if (element instanceof Uri) {
				Uri mediaUri = (Uri) element;
				final AddMomentMediaWidget mediaWidget = new AddMomentMediaWidget(getContext());
				mediaWidget.setImageURI(mediaUri);
				mediaWidget.setOnClickListener(openImageViewer(imageUrls, imagesListClone, i));
				mediaWidget.setOnRemoveListener(new AddMomentMediaWidget.OnRemoveListener() {
					@Override
					public void remove() {
						images.remove(mediaUri);
						updateMedia();
						madeChanges();
					}
				});
				this.addMediaContainer.addView(mediaWidget);
				imageUrls.add(mediaUri.toString());
			} else if (element instanceof KeyId) {
				KeyId mediaKeyId = (KeyId) element;
				AddMomentMediaWidget mediaWidget = new AddMomentMediaWidget(getContext());
				String imageUrl = ImageHelper.getLargeImageById(getContext(), mediaKeyId.get_id());

				mediaWidget.setImageURI(Uri.parse(imageUrl));
				mediaWidget.setOnClickListener(openImageViewer(imageUrls, imagesListClone, i));
				mediaWidget.setOnRemoveListener(new AddMomentMediaWidget.OnRemoveListener() {
					@Override
					public void remove() {
						images.remove(mediaKeyId);
						updateMedia();
						madeChanges();
					}
				});
				this.addMediaContainer.addView(mediaWidget);
				imagesListClone.add(mediaKeyId);
			} else {
				// An entry that is neither a Uri nor a KeyId gets no widget and takes no position.
				continue;
			}
			i++;
		}
	}

    private View.OnClickListener openImageViewer(Collection<String> imageUrls, Collection<KeyId> imageKeyIds, int position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The viewer list is built at click time: video entries from the current
                // videosSelected, then the existing image ids, then local image URLs.
                ArrayList<Serializable> combinedList = new ArrayList<>();

				for (MediaHolder mediaHolder : videosSelected) {
					if (mediaHolder.id != null) {
						MomentFile mediaFile = new MomentFile();
						mediaFile.set_id(mediaHolder.id);
						if (!"DOCUMENT".equalsIgnoreCase(mediaFile.type)) {
							combinedList.add(mediaFile);
						}
					} else if (mediaHolder.uri != null) {
						combinedList.add(mediaHolder.uri.toString());
					}
				}
                combinedList.addAll(imageKeyIds);
                combinedList.addAll(imageUrls);

				// The viewer only opens when the context resolves to a FragmentActivity, because
				// it needs its support fragment manager.
				Activity activity = Util.getActivityByContext(getContext());
                if (activity instanceof FragmentActivity) {
                    MediaViewerFragment mediaViewer = MediaViewerFragment.newInstance(combinedList, position);

                    // After an edit in the viewer, the first entry of images whose String.valueOf
                    // matches oldUrl (ignoring case) is replaced by the new Uri, and the strip is
                    // rebuilt.
                    mediaViewer.setOnEditImageListener((oldUrl, newUri) -> {
						for (int i = 0; i < images.size(); i++) {
							if (StringHelper.equalsIgnoreCase(String.valueOf(images.get(i)), oldUrl)) {
								images.set(i, Uri.parse(newUri));
								updateMedia();
								break;
							}
						}
					});

                    mediaViewer.show(((FragmentActivity) activity).getSupportFragmentManager(), "MEDIA_VIEWER");
                }
            }
        };
    }

	protected void updateLoadingText(List<KeyId> uploadedMedia, List<KeyId> uploadedDocuments) {
		if (getContext() != null) {
			// Example: 2 media and 1 document uploaded, with 3 images and 2 videos selected, gives
			// the counter "\n(3/5)". The check skips the update once the sheet is detached.
			String counter = "\n(" + (uploadedMedia.size() + uploadedDocuments.size()) + "/" + getTotalUploadCount() + ")";
			loadingText.setText(getString(R.string.common_separate_space, getString(R.string.common_status_loading), counter));
		}
	}

	protected int getTotalUploadCount() {
		// The total is every entry in images plus every processed video; videos still being
		// processed are not counted yet.
		return images.size() + videosSelected.size();
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        MediaPickerHelper.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    private void dialogMediaPicker() {
        MediaPickerHelper.show(this, true, true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are ignored before the picker helper sees them.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        MediaPickerHelper.onActivityResult(requestCode, data, new MediaPickerHelper.Callback() {
            @Override
            public void onResult(List<Uri> imageUris) {
                for (Uri imageUri : imageUris) {
                    // The content type decides the route. A type starting with "video/" is
                    // processed in the background, and anything else, including a null type, is
                    // treated as an image.
                    String type = requireContext().getContentResolver().getType(imageUri);
                    if (type != null && type.startsWith("video/")) {
                        // Each video gets its own thread. The updateMedia below shows new images
                        // at once, while videos appear when the runner that brings the count to
                        // zero rebuilds the strip.
                        new Thread(new AddVideoRunnable(imageUri)).start();
                    } else {
                        images.add(imageUri);
                    }
                }
                updateMedia();
            }
        });
    }

	private void loadCommentGroups() {
		// Loading is skipped when a group is given, so commentGroups stays empty and the author
		// row stays hidden.
		if (group != null) {
			return;
		}

		VolleyFeedLoader.SocieVolleyFeedListener<AppendedGroup[]> volleyFeedListener = new VolleyFeedLoader.SocieVolleyFeedListener<AppendedGroup[]>(getContext()) {
			@Override
			public void onResponse(AppendedGroup[] response) {
				// Each response replaces the whole list and then refreshes the author row's
				// visibility.
				commentGroups.clear();
				commentGroups.addAll(Arrays.asList(response));
				updatePostOnBehalf();
			}
		};

		VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(volleyFeedListener, getContext());
		volleyFeedLoader.getCommentGroups();
	}

	protected void initTagViews() {
		// Every search text sends a new request with its own listener. Whichever response arrives
		// replaces the mention suggestions.
		writePostText.setOnSearchListener(text -> new VolleyFeedLoader(new OnTagMemberSearchedListener(), getContext()).getMentionableMembershipsSearch(moduleId, text.toString()));
	}

	private final class OnTagMemberSearchedListener extends VolleyFeedLoader.SocieVolleyFeedListener<MentionableMembershipResponse[]> {
		@Override
		public void onResponse(MentionableMembershipResponse... response) {
			writePostText.setMemberships(Arrays.asList(response));
		}
	}

	private void updateGroupName() {
		if (group != null) {
			String groupName = GroupHelper.getName(getContext(), group);
			// The subtitle is set only when a name is found.
			if (groupName != null) {
				toolbar.setSubtitleText(groupName);
			}
		}
	}

	private static Bitmap createSquaredBitmap(Bitmap srcBmp) {
		// The side of the square is the smaller dimension. The source is drawn unscaled and
		// centred horizontally. For 1920x1080 the square is 1080 and the target rect runs from
		// -420 to 1500, so 420 px are cut from each side. For 1080x1920 the rect is 0..1080 wide
		// and 1920 tall, so only the top 1080 rows show.
		int dim = Math.min(srcBmp.getWidth(), srcBmp.getHeight());
		Bitmap dstBmp = Bitmap.createBitmap(dim, dim, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(dstBmp);
		canvas.drawBitmap(
				srcBmp,
				new Rect(0, 0, srcBmp.getWidth(), srcBmp.getHeight()),
				new Rect((dstBmp.getWidth() - srcBmp.getWidth()) / 2, 0, (dstBmp.getWidth() + srcBmp.getWidth()) / 2, srcBmp.getHeight()),
				null
		);

		return dstBmp;
	}

	private final class AddVideoRunnable implements Runnable {

		/**
		 * compressVideo replaces this with the FileProvider Uri of the encoded file when encoding
		 * succeeds. The later size check and thumbnail then read the new file.
		 */
		private Uri uri;

		private AddVideoRunnable(Uri uri) {
			this.uri = uri;
		}

		@Override
		public void run() {
			// Showing the overlay is posted to the UI thread, and the runner carries on without
			// waiting.
			AddMessageBottomSheet.this.requireActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loadingText.setText(getString(R.string.moments_processing_video_message));
					loadingAnimationContainer.setVisibility(View.VISIBLE);
				}
			});
			// Runners from any instance share the counter, so it is changed under the class lock.
			synchronized (AddMessageBottomSheet.class) {
				videoConverterRunnerCount++;
			}
			int sizeKb = FileHelper.getSizeInKb(requireContext(), uri);
			String contentType = requireContext().getContentResolver().getType(uri);

			// The video is re-encoded when it is at or above 50000 KB, or when its content type is
			// not in the upload white list. Example: a 60000 KB file is always re-encoded.
			if (sizeKb >= MAX_FILE_SIZE_KB || !Arrays.asList(AddMomentBottomSheet.UPLOAD_WHITE_LIST_TYPES).contains(contentType)) {
				compressVideo();
			}

			// The size is checked again on the possibly replaced uri. If encoding failed, the
			// original uri is still here, and a file that is still too large is rejected.
			if (FileHelper.getSizeInKb(requireContext(), uri) < MAX_FILE_SIZE_KB) {
				MediaMetadataRetriever retriever = new MediaMetadataRetriever();
				Bitmap bitmap;
				try {
					retriever.setDataSource(AddMessageBottomSheet.this.requireContext(), uri);
					// A null frame and a RuntimeException are both treated as an unreadable video
					// and shown as a failure.
					bitmap = retriever.getFrameAtTime();
				} catch (RuntimeException e) {
					// the video can't be read
					bitmap = null;
				}

				if (bitmap != null) {
					MediaHolder mediaHolder = new MediaHolder();
					mediaHolder.uri = uri;
					// The whole file is read into memory and kept in the holder.
					mediaHolder.bytes = FileHelper.getBytes(requireContext(), uri);
					mediaHolder.bitmap = createSquaredBitmap(bitmap);
					mediaHolder.type = requireContext().getContentResolver().getType(uri);
					synchronized (videosSelected) {
						videosSelected.add(mediaHolder);
					}
				} else {
					AddMessageBottomSheet.this.requireActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							SnackbarHelper.showSocieErrorSnackbar(getContext(), R.string.common_status_failed);
						}
					});
				}
			} else {
				AddMessageBottomSheet.this.requireActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						SnackbarHelper.showSocieErrorSnackbar(getContext(), R.string.common_file_to_large);
					}
				});
			}

			int remaining;
			synchronized (AddMessageBottomSheet.class) {
				// The decrement and its read happen in one lock. The runner whose decrement
				// reaches zero hides the overlay and rebuilds previews, which includes videos
				// added by runners that finished earlier.
				remaining = --videoConverterRunnerCount;
			}
			if (remaining <= 0) {
				AddMessageBottomSheet.this.requireActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loadingAnimationContainer.setVisibility(View.GONE);
						updateMedia();
					}
				});
			}
		}

		private void compressVideo() {
			// Once the sheet is detached, the method returns and uri keeps the original file.
			if (getContext() == null) {
				return;
			}

			InputStream is = null;
			OutputStream os = null;

			try {
				is = requireContext().getContentResolver().openInputStream(uri);
				// The source is first copied to a temp file in the app's external pictures
				// directory, because FFmpeg is given file paths rather than content Uris.
				java.io.File imageFile = requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
				java.io.File tempImageFile = java.io.File.createTempFile("video-", ".mp4", imageFile);

				os = new FileOutputStream(tempImageFile);
				ByteStreams.copy(is, os);

				java.io.File destinationFile = java.io.File.createTempFile("video-", ".mp4", imageFile);

				// -y lets FFmpeg overwrite the empty temp file that createTempFile already made.
				// The filter scales the video to fit within 720x720, keeping its aspect ratio,
				// then crops to even sizes as libx264 requires. Example: 1920x1080 becomes 720x405
				// and then 720x404.
				int rc = FFmpeg.execute(new String[]{"-y", "-i", tempImageFile.getAbsolutePath(), "-vcodec", "libx264",
						"-filter_complex",
						"[0:v]scale=720:720:force_original_aspect_ratio=decrease[scaled];[scaled]crop=floor(iw/2)*2:floor(ih/2)*2",
						destinationFile.getAbsolutePath()});

				// On a failed encode, or when the sheet was detached meanwhile, uri stays the
				// original.
				if (rc != Config.RETURN_CODE_SUCCESS || getContext() == null) {
					return;
				}
				String authority = requireContext().getApplicationContext().getPackageName() + ".fileprovider";
				uri = FileProvider.getUriForFile(requireContext(), authority, destinationFile);
			} catch (IOException e) {
				// ignore
			} finally {
				// Both streams are closed even when copying or encoding threw, and errors while
				// closing are ignored.
				try {
					if (is != null) {
						is.close();
					}
					if (os != null) {
						os.close();
					}
				} catch (IOException e) {
					// ignore
				}
			}
		}
	}
}
