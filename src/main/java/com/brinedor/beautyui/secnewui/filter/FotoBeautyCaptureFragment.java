/*
 * Shows a photo, lets the user pick a soften level and a skin value, and re-renders the photo with
 * a beauty engine that the host supplies through an ImageEditCallback. In onCreateView the
 * fragment takes the engine and original bitmap from the callback. Later, soften-position changes
 * and seek-bar releases call refreshImage, which pushes the current parameters into the engine on
 * a worker thread and then processes and shows originalBitmap on the UI thread. The loading
 * indicator is shown through callback.loadImage and hidden through callback.reset. Bottom-bar
 * actions and the back key either hand a bitmap back to the host or end the screen by clearing the
 * callback image or finishing the activity.
 */
package com.brinedor.beautyui.secnewui.filter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.facetune.face.tune.R;
import com.flurry.android.FlurryAgent;
import com.brinedor.beautyui.NewTouchImageView;
import com.brinedor.beautyui.secnewui.filter.softenSeekbar.SoftenChangeView;
import com.instabeauty.application.InstaBeautyApplication;

import unnamed.BeautyEngine;
import unnamed.PrefsHelper;
import unnamed.ImageSaver;
import unnamed.Analytics;
import unnamed.BitmapCacheManager;
import unnamed.ImageEditCallback;
import unnamed.EngineConstants;
import unnamed.SoftenParams;
import unnamed.PageTracker;

public class FotoBeautyCaptureFragment extends Fragment {

	private NewTouchImageView mImageView;
	private Button compareButton;

	private SeekBar mSkinSeekBar;
	private BeautyEngine engine = null;
	/**
	 * First argument to engine.setParams. It is set by the soften control, by setRubState and by
	 * resetDefaults.
	 */
	private float softenStrength = 0.5f;
	/**
	 * skinValue is the seek-bar fraction from 0 to 1. toneValue is changed only by resetDefaults
	 * and readParams.
	 */
	private float skinValue = 0.5f, toneValue = 0.0f;
	/**
	 * Comes from the callback. refreshImage processes it and then displays this same object, and
	 * the compare and touch handlers restore it on release.
	 */
	private Bitmap originalBitmap;

	/**
	 * Set only through newInstance, not through the fragment arguments. The value 1000 replaces
	 * the bottom bar with the single ok button.
	 */
	private int mode;

	private BottomBarView mBottomBar;

	private ImageEditCallback callback;
	private FrameLayout imageArea;
	private ImageView okButton;
	private FrameLayout loadingContainer;
	private SoftenChangeView softenView;
	/**
	 * Last soften position the user chose. It is used only in analytics events and starts at 3.
	 */
	private int softenIndex = 3;
	private boolean useDefaultSoften = true;

	private final String tag = "FotoBeautyCaptureFragment";
	private final String beautyType = "basicbeauty";

	// Rub values
	private final float rubLevel1 = 0.1f;
	/**
	 * setRubState maps each RubState value to one of these strengths.
	 */
	private final float rubLevel3 = 0.3f;
	private final float rubLevel5 = 0.5f;
	private final float rubLevel7 = 0.7f;
	private final float rubLevel9 = 0.9f;
	public enum RubState {
		IsRub1, IsRub2, IsRub3, IsRub4, IsRub5
	}
	/**
	 * After the engine is set up, initEngine applies this state, so IsRub2 sets strength to 0.3
	 * and overrides the 0.5 from resetDefaults.
	 */
	private RubState rubState = RubState.IsRub2;

	// Instantiated once on class load; the instance is not kept
	static {
		new BeautyEngine();
	}

	public void setCallback(ImageEditCallback callback) {
		this.callback = callback;
	}

	public static FotoBeautyCaptureFragment newInstance(int mode) {
		FotoBeautyCaptureFragment newFragment = new FotoBeautyCaptureFragment();
		newFragment.mode = mode;
		return newFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_shortcut_fotobeauty, container, false);
		// A clickable root consumes touches, so they do not reach views beneath the fragment.
		rootView.setClickable(true);
		Log.e(tag, "ONCREATEVIEW operation");

		// Getting data from xml
		imageArea = (FrameLayout) rootView.findViewById(R.id.ly_imgae_area);
		mImageView = (NewTouchImageView) rootView
				.findViewById(R.id.imageview_touch);
		loadingContainer = (FrameLayout) rootView.findViewById(R.id.waittingcontainer);
		compareButton = (Button) rootView.findViewById(R.id.btncompare);
		mSkinSeekBar = (SeekBar) rootView.findViewById(R.id.seekbar_skincolor);
		mBottomBar = (BottomBarView) rootView.findViewById(R.id.bottomBarView);
		mBottomBar.setOnAcceptListener(new BottomBarView.BottomBarListener() {

			@Override
			public void onOkClick() {

				// Takes the bitmap currently on screen, which is the processed image. Its result
				// is delivered to the host on the UI thread, and only while the fragment still has
				// an activity.
				final Bitmap bitmap = ((BitmapDrawable) mImageView
						.getDrawable()).getBitmap();
				if (bitmap != null) {
					BitmapCacheManager.getInstance().cacheBitmap(bitmap,
							new BitmapCacheManager.ProcessCallback() {

								@Override
								public void onProcessed() {
									if (getActivity() != null) {
										getActivity().runOnUiThread(
												new Runnable() {
													@Override
													public void run() {
														if (callback != null) {
															callback.setResult(bitmap);
														}
													}
												});
									}
								}
							});
				}
		        Analytics.logEvent("SoftenCap_Bottom", "okclicked");
		        Analytics.logEvent("SoftenCap_Bottom_Ok", "soften", String.valueOf(softenIndex));
		        Analytics.logEvent("SoftenCap_Bottom_Ok", "skin", String.valueOf(skinValue));

			}

			@Override
			public void onCancelClick() {
				if (callback != null) {
					callback.clearImage();
				} else {
					if (getActivity() != null) getActivity().finish();
				}

		        Analytics.logEvent("SoftenCap_Bottom", "backclicked");
			}

			@Override
			public void onDownClick() {
				if (callback != null) {
					callback.setImage(originalBitmap);
				}
		        Analytics.logEvent("SoftenCap_Bottom", "shareclicked");
		        Analytics.logEvent("SoftenCap_Bottom_Ok", "soften", String.valueOf(softenIndex));
			}

			@Override
			public void onSaveClick() {
		        Analytics.logEvent("SoftenCap_Bottom", "saveclicked");
		        Analytics.logEvent("SoftenCap_Bottom_Ok", String.valueOf(softenIndex));
				// Shows the loading indicator. It is hidden once the save result arrives.
				showMessage(null);

				ImageSaver.save(originalBitmap, new ImageSaver.SaveCallback() {

					@Override
					public void onSaved(final boolean success, final String path) {
						// Waits 500 ms on the thread that delivers the save result before
						// switching to the UI thread.
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						if (getActivity() != null) {
							getActivity().runOnUiThread(
									new Runnable() {
										@Override
										public void run() {
											hideLoading();
											// On failure only the loading indicator is hidden, and
											// the screen stays open.
											if (success) {
												Toast.makeText(InstaBeautyApplication.context, R.string.photo_share_save_success, Toast.LENGTH_SHORT).show();
												ImageSaver
														.notifyGallery(path,
																InstaBeautyApplication.context);
												if (callback != null) {

													callback.clearImage();
												} else {
													if (getActivity() != null) getActivity().finish();
												}
											}
										}
									});
						}
					}
				});
			}
		});
		okButton = (ImageView) rootView.findViewById(R.id.third_ok);
		if (mode == 1000) {
			okButton.setVisibility(View.VISIBLE);
			mBottomBar.setVisibility(View.GONE);
		}
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

                // Hands the bitmap currently displayed to the host.
                final Bitmap bitmap = ((BitmapDrawable) mImageView.getDrawable()).getBitmap();
                if (callback != null) {
                    callback.setImage(bitmap);
                }
			}
		});

		softenView = (SoftenChangeView) rootView.findViewById(R.id.phaseseekbar);
		// One drawable per soften position from 0 to 5, with a separate image for position 0.
		softenView.setDrawable(new int[]{io.monsterx.R.drawable.soften_level_none, io.monsterx.R.drawable.soften_level, io.monsterx.R.drawable.soften_level, io.monsterx.R.drawable.soften_level, io.monsterx.R.drawable.soften_level, io.monsterx.R.drawable.soften_level});
		// The saved preference picks the start position. true gives position 3 with strength 0.5,
		// and false gives position 0 with strength 0.1. These values hold until the user moves the
		// control, even though the listener's table maps positions 3 and 0 to 0.4 and 0.0.
		if (PrefsHelper.getBoolean(PrefsHelper.KEY_DEFAULT_SOFTEN, InstaBeautyApplication.context, true)) {
			softenView.setPosition(3);
			softenStrength = 0.5f;
		} else {
			softenView.setPosition(0);
			softenStrength = 0.1f;
		}
		softenView.setListener(new SoftenChangeView.SoftenChangeListener() {
			@Override
			public void onPositionChanged(int index) {
				softenIndex = index;
		        Analytics.logEvent("SoftenCap_clicked", String.valueOf(softenIndex));
				// Indices outside 0 to 5 leave the strength unchanged, but the image is still
				// refreshed.
				switch (index) {
					case 0:
						softenStrength = 0.0f;
						break;
					case 1:
						softenStrength = 0.1f;
						break;
					case 2:
						softenStrength = 0.25f;
						break;
					case 3:
						softenStrength = 0.4f;
						break;
					case 4:
						softenStrength = 0.7f;
						break;
					case 5:
						softenStrength = 0.88f;
						break;
				}
				refreshImage();
			}
		});

		mSkinSeekBar
				.setProgress((int) (skinValue * mSkinSeekBar.getMax()));
		mSkinSeekBar.setOnSeekBarChangeListener(seekListener);

		mImageView.setClickable(false);

		// While the image area is pressed it shows callback.getImage(), and on release it shows
		// the working bitmap again.
		imageArea.setOnTouchListener(touchListener);
		loadingContainer.setVisibility(View.GONE);
		compareButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					FlurryAgent.logEvent("MakeUp_BtnCompare_Clicked_Down");
                    // While the finger is down the cached comparison bitmap is shown. UP, CANCEL
                    // and every other action except MOVE restore originalBitmap after 300 ms.
                    Bitmap bitmap = BitmapCacheManager.getInstance().getCompareBitmap();
                    if (bitmap != null) {
                        mImageView.setImageBitmap(bitmap);
                    }
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				default:
					FlurryAgent.logEvent("MakeUp_Btncompare_Clicked_Up");

					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							mImageView.setImageBitmap(originalBitmap);
						}
					}, 300);

					break;
				}
				return true;
			}

		});

		mImageView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {

						// Removes the listener after the first layout so that setUseMatrix runs
						// once. Versions before Jelly Bean only offer the older method name.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							mImageView.getViewTreeObserver()
									.removeOnGlobalLayoutListener(this);
						} else {
							mImageView
									.getViewTreeObserver()
									.removeGlobalOnLayoutListener(
											this);
						}

						mImageView.setUseMatrix();
					}
				});

		// The engine is not initialised here; reinitialize does that. A missing callback, engine
		// or bitmap ends the screen.
		if (callback != null) {
			engine = callback.getFilterState();
			originalBitmap = callback.getOriginalImage();
			if (engine != null && originalBitmap != null) {
				mImageView.setImageBitmap(originalBitmap);
			} else {
				callback.clearImage();
			}
		} else {
			if (getActivity() != null) getActivity().finish();
		}

		return rootView;
	}

	public void reinitialize() {
		initEngine();
	}

	/**
	 * Sets the strength for the given state and re-renders.
	 */
	private void setRubState(RubState state) {

		switch (state) {
		case IsRub1:
			softenStrength = rubLevel1;
			break;
		case IsRub2:
			softenStrength = rubLevel3;
			break;
		case IsRub3:
			softenStrength = rubLevel5;
			break;
		case IsRub4:
			softenStrength = rubLevel7;
			break;
		case IsRub5:
			softenStrength = rubLevel9;
			break;
		default:
			break;
		}

		refreshImage();
	}

	private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Read only when the finger lifts, so dragging does not start renders, e.g. progress
			// 30 of 100 gives 0.3.
			skinValue = (float) seekBar.getProgress() / seekBar.getMax();
			refreshImage();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
		}
	};

	/**
	 * Needs a non-null engine. initEngine calls it on its worker thread right after engine.init.
	 */
	public void resetDefaults() {
		softenStrength = 0.5f;
		skinValue = 0.5f;
		toneValue = 0.5f;
		engine.setFilter(EngineConstants.DEFAULT_FILTER, null);
		applyParams();
	}

	private void applyParams() {
		// The engine takes its arguments in the order soften, tone, skin.
		engine.setParams(softenStrength, toneValue, skinValue);
	}

	/**
	 * Pulls tone and skin back from the engine and moves the seek bar to match, so it must run on
	 * the UI thread. softenStrength is not read back.
	 */
	private void readParams() {
		SoftenParams softenParams = new SoftenParams();
		engine.getParams(softenParams);
		toneValue = softenParams.getTone();
		skinValue = softenParams.getSkin();

		mSkinSeekBar.setProgress((int) (skinValue * mSkinSeekBar.getMax()));
	}

	/**
	 * Runs engine.init with the activity assets and the bitmap on a worker thread, then resets the
	 * parameters. On the UI thread it then reads them back, processes and shows the bitmap, and
	 * applies rubState, which renders again through refreshImage. Any exception is reported to
	 * Crashlytics and ends the screen.
	 */
	private void initEngine() {
		Log.e(tag, "initoperation");
		showMessage(null);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					if (getActivity() != null) {
						Log.e(tag, "initoperation1");

						if (originalBitmap == null && callback != null) {
							originalBitmap = callback.getOriginalImage();
						}
						Log.e(tag, "initoperation2" + String.valueOf(engine == null) + " ," + "bitmap"+ String.valueOf(originalBitmap == null) + String.valueOf(callback == null));

						// Without both a bitmap and an engine the screen is closed instead.
						if (originalBitmap != null && engine != null) {
							Log.e(tag, "initoperation3" + String.valueOf(getActivity().getAssets() == null));

							engine.init(getActivity().getAssets(), originalBitmap);
							resetDefaults();

							Log.e(tag, "initoperation4");

							if (getActivity() != null) {
								Log.e(tag, "initoperation5");

								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										readParams();
										engine.process(originalBitmap);
										mImageView.setImageBitmap(originalBitmap);
										setRubState(rubState);
									}
								});
							}
						} else {
							if (callback != null) {
								callback.clearImage();
							} else {
								if (getActivity() != null) getActivity().finish();
							}
							Log.e(tag, "initoperation8");
						}
					}
				} catch (Exception e) {
					Crashlytics.logException(e);
					e.printStackTrace();
					if (callback != null) {
						callback.clearImage();
					} else {
						if (getActivity() != null) getActivity().finish();
					}
				}
			}
		}).start();
	}

	/**
	 * Parameters are applied on a worker thread, while engine.process and the view update run on
	 * the UI thread. The loading indicator shown here is hidden after processing or when
	 * processing throws.
	 */
	private void refreshImage() {
		showMessage(null);
		Log.e(tag, "dooperation");
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (engine != null) {
					applyParams();
				}

				if (getActivity() != null) {

					if (originalBitmap == null && callback != null) {
						originalBitmap = callback.getOriginalImage();
					}
					if (originalBitmap != null && engine != null) {

						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									engine.process(originalBitmap);
									mImageView.setImageBitmap(originalBitmap);
									hideLoading();
								} catch (Exception e) {
									hideLoading();
								}
							}
						});
					} else {
						if (callback != null) {
							callback.clearImage();
						} else {
							if (getActivity() != null) getActivity().finish();
						}
					}
				}
			}
		}).start();
	}

	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:

				if (callback != null) {
					// Pressing shows the callback's current image. Any action other than MOVE
					// restores originalBitmap at once, with no delay, unlike the compare button.
					mImageView.setImageBitmap(callback.getImage());
				}

				break;
			case MotionEvent.ACTION_MOVE:
				break;
			default:
				mImageView.setImageBitmap(originalBitmap);
				break;
			}
			return true;
		}
	};

	/**
	 * Forwards the text to callback.loadImage. Every call in this class passes null.
	 */
	private void showMessage(String string) {
		if (callback != null) {
			callback.loadImage(string);
		}
	}

	/**
	 * Also called from onDestroy, so the indicator is cleared when the fragment goes away.
	 */
	private void hideLoading() {
		if (callback != null) {
			callback.reset();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		PageTracker.getInstance().trackPage(InstaBeautyApplication.context, "美颜页面");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		hideLoading();
	}

	/**
	 * Called by the host. Only the back key is handled, in the same way as the cancel button.
	 */
	public void handleKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            Analytics.logEvent("SoftenCap_Bottom", "backclicked_key");
			if (callback != null) {

				callback.clearImage();
			} else {

				if (getActivity() != null) getActivity().finish();
			}

		}
	}

}
