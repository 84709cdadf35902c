/*
 * Runs the main compass screen: it finds the device's position, shows the Qibla bearing from it,
 * and keeps the city label, theme, overlay and action menu in step. A position comes from one of
 * three sources: the saved location, a single fused-provider fix (connect, onConnected, settings
 * check, then one update), or a GPS LocationManager listener when the settings check reports that
 * it cannot change settings. Each source ends the same way: it stores the fix, points the compass,
 * refreshes the angle text, looks up the city and stops the loading indicators. lastLocation,
 * waitingForFix, apiClient and resolveRequested are shared across these callbacks and decide
 * whether a dialog is shown or a client is rebuilt. EventBus events delivered on the main thread
 * drive the overlay, menu closing and city label.
 */
package com.pelmeza.toolkit.rooh.qibla.compass;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.internal.MDButton;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.codemybrainsout.ratingdialog.RatingDialog;
import com.lorreno.BannerAdLifecycleObserver;

import garin.artemiy.compassview.library.CompassView;

import activity.BaseActivity;

import b3.SensorUtils;
import i2.ExitDialog;
import qibla.InterstitialManager;
import qibla.LocationHelper;
import qibla.QiblaBearing;
import qibla.SettingsStore;
import v2.CityChangedEvent;
import v2.MenuCloseEvent;
import v2.OverlayEvent;
import x2.ActivityBinding;

import java.text.DecimalFormat;
import java.util.Timer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own connection and fused-location listener, so apiClient calls back into
 * onConnected, onConnectionFailed and onLocationChanged in this class.
 */
public class MainActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener,
    com.google.android.gms.location.LocationListener {
	
	/**
	 * True from onCreate or onResume until onPause or onDestroy; being static, it reflects
	 * whichever instance changed it last.
	 */
	public static boolean resumed = false;
	/**
	 * Shared static target for every initializeCompass call; its coordinates are set in the
	 * compass branch of onCreate.
	 */
	public static final Location kaabaLocation = new Location("");
	public static boolean hasSensors = true;
	
	public GoogleApiClient apiClient;
	public LocationRequest locationRequest;
	public LocationSettingsRequest.Builder settingsBuilder;
	
	/**
	 * True while a swipe-to-refresh search runs. The loading dialog is skipped while it is set,
	 * because the refresh spinner already shows progress. Each accepted fix resets it.
	 */
	public boolean waitingForFix;
	/**
	 * The GPS listener registered by requestGpsUpdates, kept so a later request or onDestroy can
	 * unregister it.
	 */
	public android.location.LocationListener gpsListener;
	/**
	 * Most recent usable fix, first loaded from SettingsStore. Null means no position is known
	 * yet, which makes onCreate and onResume start the location client.
	 */
	public Location lastLocation = null;
	public MainActivity activityInstance;
	public CompassView compassView;
	public MaterialDialog progressDialog, calibrationDialog;

	public    View overlayView;
	
	public Timer timer;
	/**
	 * Set once checkLocationEnabled passes its permission check. onResume then retries when no
	 * position is known yet, for example after returning from the location settings screen.
	 */
	public boolean resolveRequested = false;
	public SwipeRefreshLayout refreshLayout;
	public FrameLayout adContainer;
	public ActivityBinding binding;
	
	public LinearLayout contentView;
	public LinearLayout bottomBarView;
	public TextView headingLabelText;
	public TextView headingValueText;
	public LinearLayout headerBar;
	public ImageView locationIcon;
	public TextView cityNameText;
	/**
	 * Created with false and never reassigned in this class, so setOverlay(overlayState) fades the
	 * overlay out.
	 */
	public OverlayEvent overlayState = new OverlayEvent(false);
	public FloatingActionMenu actionMenu;
	public FloatingActionButton locateButton;
	public FloatingActionButton themeButton;
	public FloatingActionButton helpButton;

	public static final int colorBlack      = Color.parseColor("#000000");
	public static final int colorTransparent   = Color.parseColor("#00000000");
	public static final int colorDarkGray = Color.parseColor("#4f4f4f");
	public static final int colorWhite = Color.parseColor("#ffffff");

	public TextView messageText;
	public TextView headingText;

	public String[] tipLabels;
	
	

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// EventBus throws if the same subscriber registers twice, hence the check. Registering
		// before the views exist works because the sticky handlers are MAIN_ORDERED, so their
		// delivery is queued until onCreate has returned.
		if(!EventBus.getDefault().isRegistered(this)) { // Important:注册订阅者，避免出现订阅失败
			EventBus.getDefault().register(this);
		}
		resumed = true;
		super.onCreate(savedInstanceState);
		// Posts the rating prompt 300 ms later, after the layout has been set.
		scheduleRatingPrompt();
		
		activityInstance = this;
		waitingForFix = false;
		
		binding = ActivityBinding.inflate(getLayoutInflater());
		setContentView(binding.getRoot());
		
		resolveRequested = false;

		new SettingsStore(this);
		
		// 设置工具栏
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		
		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null) {
			actionBar.setTitle("");

		}
		headerBar = (LinearLayout) findViewById(R.id.header_bar);
		
		// 设置刷新
		setupRefresh();
		
		// 加载广告！
		adContainer = (FrameLayout) findViewById(R.id.ad_container);
		BannerAdLifecycleObserver.observeAdaptive(this, adContainer);
		
		// 模糊布局！
		overlayView = findViewById(R.id.overlay);
		contentView = (LinearLayout) findViewById(R.id.content_view);
		bottomBarView = (LinearLayout) findViewById(R.id.bottom_bar);
		bottomBarView.setBackgroundColor(colorTransparent);
		headingValueText = (TextView) findViewById(R.id.heading_value);
		headingLabelText = (TextView) findViewById(R.id.heading_label);
		tipLabels = new String[2];
		tipLabels[0] = getString(R.string.tip_no_compass);
		tipLabels[1] = getString(R.string.tip_use_bearing);
		locationIcon = (ImageView) findViewById(R.id.location_icon);
		cityNameText = (TextView) findViewById(R.id.city_name);

		actionMenu = (FloatingActionMenu) findViewById(R.id.fab_menu);
		// A tap outside closes the menu, and onMenuToggled then fades the overlay back out.
		actionMenu.setClosedOnTouchOutside(true);
		actionMenu.setOnMenuToggleListener(isOpen -> {
					onMenuToggled( isOpen);
				}

				);

		// 初始化消息文本
		headingText = (TextView) findViewById(R.id.heading_text);
		messageText = (TextView) findViewById(R.id.message_text);
		messageText.setVisibility(View.INVISIBLE);
		overlayView = findViewById(R.id.overlay);
		// The overlay starts hidden. applyTheme below recolours it along with refreshLayout, which
		// is why setupRefresh had to run earlier.
		overlayView.setVisibility(View.GONE);

		//应用存储的主题
		applyTheme(SettingsStore.getTheme());
		
		// 检查Google Play服务是否可用...
		if (checkPlayServices()==false) { return; }
		
		// 绑定FAB按钮事件
		locateButton = (FloatingActionButton) findViewById(R.id.fab_locate);
		// Reached only when Play services are available; otherwise onCreate has already returned,
		// leaving the menu buttons without listeners and no location search started.
		locateButton.setOnClickListener(v -> {
					onLocateClick(v);
				}

		);
		
		themeButton = (FloatingActionButton) findViewById(R.id.fab_theme);
		themeButton.setOnClickListener(v -> {
					onThemeClick(v);
				}

		);
		
		helpButton = (FloatingActionButton) findViewById(R.id.fab_help);
		helpButton.setOnClickListener(v -> {
					onHelpClick(v);
				}

		);
		
		FloatingActionButton shareButton = (FloatingActionButton) findViewById(R.id.fab_share);
		shareButton.setOnClickListener(v -> {
					onShareClick(v);
				}

		);
		
		// 预创建加载对话框...
		createLoadingDialog();

		// 获取存储的最后已知位置...
		new SettingsStore(this);
		// A saved location lets the screen show a bearing at once, without waiting for a new fix.
		lastLocation = SettingsStore.getSavedLocation();
		
		// Chooses one of two layouts: the live compass, or a blinking tip when no compass sensor
		// exists. In both, a missing saved location starts the location client.
		if (SensorUtils.hasCompass(getApplicationContext())) {

			hasSensors = true;
			
			// 获取罗盘视图
			compassView = (CompassView) findViewById(R.id.compass_view);
			compassView.setMainActivity(this);
			compassView.setVisibility(View.VISIBLE);
			
			
			// 设置只有在找出方向时才使用的两个位置
			kaabaLocation.setLatitude(21.42251);
			kaabaLocation.setLongitude(39.826168);

			// With no saved fix, the compass stays uninitialised until onLocationChanged supplies
			// one.
			if (lastLocation == null) {
				// 初始化位置客户端以获取位置更新
				initLocationClient();
			} else {
				// 设置方向 ...
				compassView.initializeCompass(lastLocation, kaabaLocation, R.drawable.qibla_arrow);
				updateQiblaAngle();
				// 确保有位置！
				LocationHelper.ensureCity(this);
			}
			
		}
		else
		{
			hasSensors = false;


			findViewById(R.id.compass_view).setVisibility(View.GONE);
			
			View tipView = findViewById(R.id.tip_view);
			tipView.setVisibility(View.VISIBLE);
			
			// 为提示视图设置闪烁动画
			Animation anim = null;
			ImageView tipImage = (ImageView) findViewById(R.id.tip_image);
			
			// Fades the tip image from opaque to clear over 800 ms and back again, so one blink
			// cycle lasts 1.6 s and repeats forever.
			anim = new AlphaAnimation(1.0f, 0.0f);
			anim.setDuration(800); //You can change this duration...
			anim.setInterpolator(new LinearInterpolator());
			anim.setRepeatCount(Animation.INFINITE);
			anim.setRepeatMode(Animation.REVERSE);
			
			tipImage.startAnimation(anim);

			if (lastLocation == null) {
				// 初始化位置客户端以获取位置更新
				initLocationClient();
			} else {
				// 确保有位置！
				updateQiblaAngle();
				LocationHelper.ensureCity(this);
			}
			
		}
		
	}
	
	@Override
	public void onBackPressed() {
		// A first back press only closes an open action menu; the exit dialog needs a press while
		// the menu is closed.
		try {
			// 如果FAB菜单打开，先关闭它而不是显示退出对话框
			if (actionMenu != null && actionMenu.isOpened()) {
				actionMenu.close(true);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// If the exit dialog cannot be shown, falls back to the default back behaviour with
			// the same fade-out that finish uses.
			new ExitDialog(this).show(this, R.anim.exit_fade);
		} catch (Exception ex) {
			super.onBackPressed();
			overridePendingTransition(0, R.anim.exit_fade);
		}
	}
	
	@Override
	public void onDestroy() {
		// Unregistering first stops further EventBus deliveries from reaching this activity.
		EventBus.getDefault().unregister(this);
		resumed = false;
		super.onDestroy();
		
		// A client that is still connecting is disconnected too, so it calls back no more.
		if (apiClient != null) {
			apiClient.disconnect();
			apiClient = null;
		}
		// The timer is only stopped here; purge drops its cancelled tasks.
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
		// The GPS listener stays registered until its first fix, so it is removed here in case no
		// fix arrived.
		if (gpsListener != null) {
			((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(gpsListener);
		}
		waitingForFix = false;
		
	}
	
	@Override
	public void onPause() {
		resumed = false;
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		resumed = true;
		// resolveRequested together with no position means an earlier search was cut short, for
		// example by leaving for the location settings screen, which also dropped apiClient. A
		// fresh client is built and connected.
		if (resolveRequested == true && lastLocation == null) {
			// 初始化位置客户端以获取位置更新
			initLocationClient();
		}
	}
	
	/**
	 * 使用Google API获取位置更新。首先，需要建立位置客户端以获取位置更新。位置客户端中的连接回调用于设置位置更新。注意：只请求一次位置更新
	 */
	public final synchronized void initLocationClient() {
		// Asks for one high-accuracy fix. setNumUpdates(1) ends fused updates after the first
		// delivery, so onLocationChanged never removes them itself.
		locationRequest = LocationRequest.create();
		locationRequest.setInterval(1000);
		locationRequest.setNumUpdates(1);
		locationRequest.setFastestInterval(1200);
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		
		// The client and the settings request are built together. A client nulled after a
		// permission refusal or the settings screen is rebuilt with both. The connect call that
		// follows leads to onConnected.
		if (apiClient == null) {
			apiClient = new GoogleApiClient.Builder(this)
			.addConnectionCallbacks(this)
			.addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
			settingsBuilder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
			settingsBuilder.setAlwaysShow(true);
		}
		
		//连接客户端以开始获取位置更新
		apiClient.connect();
	}
	
	/**
	 * First link of the fused chain: after the settings check, onLocationSettingsResult chooses
	 * how a fix is requested.
	 */
	@Override
	public void onConnected(Bundle bundle) {
		//开始检查以确保GPS已启用并获取位置更新
		requestLocationSettings();
	}
	
	@Override
	public void onConnectionFailed(ConnectionResult result) {

		// Without a client no fused fix can arrive, so the compass is hidden.
		findViewById(R.id.compass_view).setVisibility(View.GONE);
		
	}
	
	@Override
	public void onConnectionSuspended(int cause) {
		
	}
	
	public final void scheduleRatingPrompt() {
		// Handler() binds to the calling thread's looper, which is the main thread here because
		// onCreate runs on it.
		Handler handler = new Handler();
		handler.postDelayed(this::showRatingDialog, 300);
	}

	@Override
	public void onLocationChanged(Location location) {
			// A fix with latitude or longitude exactly 0 is treated as empty and ignored, leaving
			// lastLocation and waitingForFix unchanged.
			if (location.getLongitude() == 0 || location.getLatitude() == 0) {
				return;
			}
			lastLocation = location;
			waitingForFix = false;


			if (compassView != null) {
				compassView.initializeCompass(location, kaabaLocation, R.drawable.qibla_arrow);
			}
			
				// Fades the overlay only when a stored location already existed and no message is
				// showing. saveLocation runs only further down, so the very first fix ever stored
				// leaves the overlay as it is.
				if (SettingsStore.getSavedLocation() != null && messageText.getVisibility()==View.INVISIBLE) {
					setOverlay(overlayState);
				}

		// 保存位置！
		SettingsStore.saveLocation(location);

		// 在本地设置qibla角度
		try {
			// Each follow-up step has its own try block, so one failing step does not keep the
			// loading indicators from being cleared.
			updateQiblaAngle();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

			// 获取此位置的城市名称！
			try {
				LocationHelper.lookupCity(MainActivity.this);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			// 停止加载动画...
			try {
				stopLoading();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
		
		}
		
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		
		switch (requestCode) {
		case 101:
			if (grantResults.length > 0) {
				int grantResult = grantResults[0];
				if (grantResult == PackageManager.PERMISSION_GRANTED) {
				
					requestLocationUpdates();
					messageText.setText(getString(R.string.searching_location));
				
				} else if (grantResult == PackageManager.PERMISSION_DENIED) {
					

						stopLoading();
						
						LocationHelper.postCity();
						
						Toast.makeText(activityInstance, getString(R.string.permission_denied), Toast.LENGTH_LONG).show();
						if (lastLocation != null) {
							if (compassView != null) {
								compassView.initializeCompass(lastLocation, kaabaLocation, R.drawable.qibla_arrow);
							}
						} else {
							messageText.setText("");
						}
						setOverlay(overlayState);


					
				}
			}
			break;
		// Code 102 is the request sent by checkLocationPermission. Only grantResults[0] is read,
		// which is the first permission in that request, ACCESS_COARSE_LOCATION.
		case 102: // 位置权限请求
			if (grantResults.length > 0) {
				int grantResult = grantResults[0];
				if (grantResult == PackageManager.PERMISSION_GRANTED) {
				
					// requestLocationUpdates checks the permission again and needs a connected
					// client; otherwise it rebuilds the client, and the chain starts over.
					requestLocationUpdates();
					messageText.setText(getString(R.string.searching_location));
		
				} else if (grantResult == PackageManager.PERMISSION_DENIED) {
			

							// On refusal the screen falls back to the stored location. Loading
							// stops and a city event is posted. The compass is re-pointed if a fix
							// is known; otherwise the message is cleared. Then the overlay fades
							// out.
							stopLoading();
							
							LocationHelper.postCity();
							
							Toast.makeText(activityInstance, getString(R.string.permission_denied), Toast.LENGTH_LONG).show();
							if (lastLocation != null) {
								if (compassView != null) {
									compassView.initializeCompass(lastLocation, kaabaLocation, R.drawable.qibla_arrow);
								}
							} else {
								messageText.setText("");
							}
							setOverlay(overlayState);

					
				}
			}
			break;
		}
	}

	/**
	 * 更新位置的Qibla角度
	 */
	public void updateQiblaAngle() {
		if (lastLocation != null) {
			// Does nothing while lastLocation is null. The bearing is shown with two decimals:
			// 118.4567 becomes "118.46°", while 0.5 becomes ".50°" because the pattern needs no
			// integer digit.
			double qiblaAngle = QiblaBearing.bearing(lastLocation.getLatitude(), lastLocation.getLongitude());
			String text = new DecimalFormat("#.00").format(qiblaAngle);
			headingLabelText.setVisibility(View.VISIBLE);
			headingValueText.setText(text + "\u00B0");
		}
	}
	
	/**
	 * 检查Google Play服务是否可用
	 */
	public final boolean checkPlayServices() {
		GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
		int result = googleAPI.isGooglePlayServicesAvailable(this);
		// Any status other than SUCCESS, including ones the user could resolve, shows a dialog
		// that back cannot close and returns false. onCreate then stops before wiring the buttons
		// or starting location.
		if (result != ConnectionResult.SUCCESS) {
			MaterialDialog errorMsg = new MaterialDialog.Builder(this)
				.title(getString(R.string.play_services_title))
				.content(getString(R.string.play_services_message))
				.positiveText(getString(R.string.open_play_store))
				.negativeText(getString(R.string.cancel))
				.cancelable(false)
				.build();
			errorMsg.show();
			
			MDButton btnOpen = errorMsg.getActionButton(DialogAction.POSITIVE);
			btnOpen.setTextColor(Color.parseColor("#E91E63"));

			// Replacing the button's click listener bypasses the dialog's own handling, so the
			// handler must dismiss the dialog itself.
			btnOpen.setOnClickListener(v -> {
						openPlayStore(errorMsg, v);
					}

			);
			


			MDButton btnCancel = errorMsg.getActionButton(DialogAction.NEGATIVE);
			btnCancel.setTextColor(Color.parseColor("#888888"));

			// Cancel only dismisses the dialog; the screen stays without location features.
			btnCancel.setOnClickListener(v -> {
				dismissDialog(errorMsg, v);
			});


			
			return false;
		}
		return true;
	}
	
	public final boolean checkLocationPermission() {
		// Only ACCESS_FINE_LOCATION decides the result, although both location permissions are
		// requested under code 102. False means a request is now pending, and its answer arrives
		// in onRequestPermissionsResult.
		int hasAccessFineLocPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
		
		if (hasAccessFineLocPermission != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[] {
					Manifest.permission.ACCESS_COARSE_LOCATION,
					Manifest.permission.ACCESS_FINE_LOCATION
			}, 102);
			return false;
		}
		
		return true;
	}
	
	/**
	 * 创建仅一次定位的位置更新
	 */
	public final void requestLocationUpdates() {

		try {
			// A refusal ends the attempt here, and it resumes from onRequestPermissionsResult.
			if (checkLocationPermission()) {
				// 如果Google API Client已连接，启动位置更新
				if (apiClient != null && apiClient.isConnected()) {							
					// 如果对话框尚未显示，显示它
					if (!waitingForFix) {
						// Skipped during a swipe refresh, whose spinner already shows progress.
						showLoadingDialog();
					}
					// 启动位置更新！
					LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
				} else {
					// A missing or disconnected client is reconnected, and onConnected runs the
					// settings check again before any fix is requested.
					initLocationClient();
				}
			}
		} catch (SecurityException se) {
				// do nothing
		}
	}
	
	/**
	 * Dismisses the blocking dialog and opens the Play services store page in whichever app
	 * handles the link.
	 */
	public final void openPlayStore(MaterialDialog dlg, View ctrl) {
		dlg.dismiss();
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.gms")));
	}

	/**
	 * As a sticky subscriber, a later registration still receives the last OverlayEvent posted.
	 */
	@Subscribe(sticky = true,threadMode = ThreadMode.MAIN_ORDERED)
	public void setOverlay(OverlayEvent event){
		// true fades the overlay in to 85 % opacity within 100 ms; false fades it from 85 % to
		// clear. It is also called directly with overlayState or a new event.
		if(event.state){
				Animation a = new AlphaAnimation(0.00f, 0.85f);
				a.setStartOffset(0);
				a.setDuration(100);
				overlayView.startAnimation(a);
				overlayView.setVisibility(View.VISIBLE);

		}
		else {
			Animation a = new AlphaAnimation(0.85f, 0.0f);
			a.setStartOffset(0);
			a.setDuration(100);
			overlayView.startAnimation(a);
			overlayView.setVisibility(View.GONE);

		}

	}

	/**
	 * Lets other screens close the action menu by posting a MenuCloseEvent. Being sticky, the last
	 * one posted is replayed when this activity registers.
	 */
	@Subscribe(sticky = true,threadMode = ThreadMode.MAIN_ORDERED)
	public void closeMenu(MenuCloseEvent event){

		closeFabMenu();

	}


	/**
	 * 检查定位是否开启，然后请求位置更新。
	 */
	public final void checkLocationEnabled() {
		// 如果没有位置权限，请求它
		if (checkLocationPermission() == false) {
			// Without permission the client is dropped so the next initLocationClient builds a
			// fresh one; ActivityCompat.requestPermissions has already asked for permission with
			// request code 102.
			apiClient.disconnect();
			apiClient = null;
			return;
		}
		
		// 确保GPS开启了...
		resolveRequested = true;
		// Reached when the settings API cannot change settings itself. The system location mode is
		// read directly, and a missing value counts as off.
		int mode = Settings.Secure.getInt(activityInstance.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);

		// With location off, the user is offered the settings screen; otherwise the GPS provider
		// is asked directly.
		if (mode == Settings.Secure.LOCATION_MODE_OFF) {
			
			// 打开位置设置...
			MaterialDialog errorMsg = new MaterialDialog.Builder(activityInstance)
					.title(activityInstance.getResources().getString(R.string.location_off_title))
					.titleColor(Color.parseColor("#757575"))
					.customView(R.layout.dialog_location_off, true)
					.positiveText(activityInstance.getResources().getString(R.string.open_settings))
					.negativeText(activityInstance.getResources().getString(R.string.cancel))
					.cancelable(false)
					.build();
					
					MDButton btnOpen = errorMsg.getActionButton(DialogAction.POSITIVE);
					btnOpen.setTextColor(Color.parseColor("#009688"));

			// Open leaves for the settings screen and drops the client; onResume rebuilds it later
			// because resolveRequested is now set.
			btnOpen.setOnClickListener(v -> {
						onOpenLocationSettings(errorMsg, v);
					}

			);



					MDButton btnCancel = errorMsg.getActionButton(DialogAction.NEGATIVE);
					btnCancel.setTextColor(Color.parseColor("#009688"));

			// Cancel keeps the stored location and stops loading.
			btnCancel.setOnClickListener(v -> {
						onLocationSettingsCancel(errorMsg, v);
					}

			);
					
			errorMsg.show();
		
		} else {
			requestGpsUpdates();
			// The loading dialog appears unless a swipe refresh is already spinning.
			if (!waitingForFix) {
				showLoadingDialog();
			}
		}
	}
	
	public final void requestLocationSettings() {
		try {
			// Needs apiClient and settingsBuilder, both built in initLocationClient. The answer
			// arrives asynchronously in onLocationSettingsResult.
			PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(apiClient, settingsBuilder.build());
			result.setResultCallback(locationSettingsResult -> {
						MainActivity.this.onLocationSettingsResult(locationSettingsResult);
					}

			);

		} catch (SecurityException se) {
			// A failure here only stops the loading indicators; no retry happens until the user
			// refreshes or taps locate.
			stopLoading();
			se.printStackTrace();
		} catch (Exception ex) {
			stopLoading();
			ex.printStackTrace();
		}
	}

	/**
	 * True while either progress indicator is active: the loading dialog or the swipe-refresh
	 * spinner.
	 */
	public boolean isBusy() {
		if ((progressDialog != null && progressDialog.isShowing()) || (refreshLayout != null && refreshLayout.isRefreshing())) {
			return true;
		}
		return false;
	}
	
	public final void onLocationSettingsResult(LocationSettingsResult locationSettingsResult) {
		
		Status locationStatus = locationSettingsResult.getStatus();
		LocationSettingsStates locationSettingsStates = locationSettingsResult.getLocationSettingsStates();
		
		// Resolvable settings show the system dialog, whose answer comes back in onActivityResult
		// with code 1000. Settings that cannot be changed fall back to the GPS path via
		// checkLocationEnabled. Success requests one fused fix. Any other status code does
		// nothing.
		switch(locationStatus.getStatusCode()) {
			case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:

					try {
						locationStatus.startResolutionForResult(activityInstance, 1000);
					} catch (IntentSender.SendIntentException e) {
						// Handled as if the resolution was cancelled: the stored location is used.
						waitingForFix = false;
						onActivityResult(1000, Activity.RESULT_CANCELED, null);
				}
				break;
			case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
				checkLocationEnabled();
				break;
			case LocationSettingsStatusCodes.SUCCESS:
				if (checkLocationPermission()) {
					// Without permission the fused request waits for onRequestPermissionsResult.
					LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
				}
				
				if (!waitingForFix) {
					showLoadingDialog();
				}

				break;
		}
		
	}
	
	public final void requestGpsUpdates() {
		LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		
		if (locationManager != null) {
			// Permission is checked before registering. A pending request stops the loading
			// indicators and returns, leaving gpsListener untouched.
			if (checkLocationPermission() == false) {
				stopLoading();
				return;
			}
			
			// Handles a single fix and then removes itself. It repeats the follow-up of
			// onLocationChanged: store the fix, re-point the compass, fade the overlay, update the
			// angle, look up the city and stop loading.
			android.location.LocationListener locationListener = new android.location.LocationListener() {
				
				@Override
				public void onLocationChanged(Location location) {
					// A fix at exactly 0 latitude or longitude is ignored, and the listener keeps
					// waiting.
					if (location.getLongitude() == 0 || location.getLatitude() == 0) {
						return;
					}
					
					
					lastLocation = location;
					SettingsStore.saveLocation(location);

					try {
						
						// removeUpdates needs the permission, hence the check. If the permission
						// is gone, the listener stops loading and returns without removing itself.
						if (checkLocationPermission() == false) {
							stopLoading();
							return;
						}
						
						// 停止定位服务
						locationManager.removeUpdates(this);
						
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					
					waitingForFix = false;
					if (compassView != null) {
						compassView.initializeCompass(lastLocation, kaabaLocation, R.drawable.qibla_arrow);
					}
					setOverlay(overlayState);
					// 在本地设置qibla角度
					try {
						updateQiblaAngle();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
			
						// 展示地址
						try {
							LocationHelper.lookupCity(MainActivity.this);
						} catch (Exception ex) {
							ex.printStackTrace();
						}

						try {
							// 停止加载动画...
							stopLoading();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
				
				}
				@Override
				public void onProviderDisabled(String provider) {}
				@Override
				public void onProviderEnabled(String provider) {}
				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {}
			};
			
			// A listener from an earlier request that got no fix is replaced, not piled up.
			if (gpsListener != null) {
				locationManager.removeUpdates(gpsListener);
			}
			// The new listener is then registered with minTime 1000 ms and minDistance 0, so the
			// first GPS fix gets through as soon as it arrives.
			gpsListener = locationListener;
			//注册侦听器
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, locationListener);
		}
	}
	
	public final void showRatingDialog() {
		try {
			// Any failure while building or showing the rating prompt is swallowed, so the task
			// posted from onCreate cannot crash the activity.
			RatingDialog ratingDialog = new RatingDialog.Builder(this)
				.session(3)
				.playstoreUrl("https://play.google.com/store/apps/details?id=com.pelmeza.toolkit.rooh.qibla.compass")
				.build();
			
			// Not cancelable, so back and outside taps do not close it.
			ratingDialog.setCancelable(false);
			ratingDialog.show();
		} catch (Exception ex) {
			// 忽略
		}
	}



	public final void showLoadingDialog() {
		// Built on demand if createLoadingDialog has not run yet.
		if (progressDialog==null) {
			createLoadingDialog();
		}
		progressDialog.show();
	}
	
	public final void createLoadingDialog() {
		// Indeterminate and not cancelable; in this class only stopLoading dismisses it.
		progressDialog = new MaterialDialog.Builder(this)
			.title(R.string.loading_title)
			.content(R.string.loading_message)
			.cancelable(false)
			.progress(true, 0)
			.build();

	}
	
	public void stopLoading() {
		// Each indicator is cleared in its own try block, so a failure with one still clears the
		// other. Calling this when neither is active does nothing.
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Exception ex) {
			// 忽略异常
		}
		
		try {
			if (refreshLayout.isRefreshing()) {
				refreshLayout.setRefreshing(false);
			}
		} catch (Exception ex) {
			// 忽略异常
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		// Only code 1000, the location-settings resolution, is handled here. The settings screen
		// started with 9888 is handled on return by onResume instead.
		case 1000:
			switch (resultCode) {
			case Activity.RESULT_OK:
				// Location settings were switched on, so the permission check and the fused
				// request run now.
				requestLocationUpdates();
				break;
			case Activity.RESULT_CANCELED:
				// Cancelling keeps the stored position: loading stops, the compass and overlay are
				// restored if a fix exists, a city event is posted, and a toast explains what
				// happened.
				try {
					stopLoading();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				
				try {
					if (lastLocation != null) {
						compassView.initializeCompass(lastLocation, kaabaLocation, R.drawable.qibla_arrow);
						setOverlay(overlayState);

					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				
				LocationHelper.postCity();
				
				Toast.makeText(activityInstance, getString(R.string.location_settings_canceled), Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
			
			break;
		default:
			break;
		}
	}
	
	// 按钮事件
	
	public final void onLocateClick(View v) {
		closeFabMenu();
		// A connected client re-runs the settings check directly; otherwise connecting reaches the
		// same check through onConnected.
		if (apiClient != null && apiClient.isConnected()) {
			requestLocationSettings();
		} else {
			initLocationClient();
		}
	}

	// 主题
	public final ActivityResultLauncher<Intent> themeLauncher = registerForActivityResult(
			new StartActivityForResult(),
			this::onThemeResult
	);

	/**
	 * themeLauncher is a field initialiser, so it is registered while the activity is being
	 * constructed, before it starts, as registerForActivityResult requires.
	 */
	public final void onThemeClick(View v) {
		closeFabMenu();
		Intent intent = new Intent(this, ThemeActivity.class);
		themeLauncher.launch(intent);


	}

	public final void onHelpClick(View v) {
		closeFabMenu();
		Intent helpIntent = new Intent(this, HelpActivity.class);
		startActivity(helpIntent);

	}

	public final void onShareClick(View v) {

		closeFabMenu();

		// Any failure while starting the share chooser is ignored.
		try {
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");

			sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
			sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.pelmeza.toolkit.rooh.qibla.compass");
			startActivity(Intent.createChooser(sendIntent,getString(R.string.share_via)));

		} catch (Exception ex) {
			// 忽略异常
		}

	}
	
	/**
	 * Dismisses the calibration dialog and forgets it, so a later showCalibrationDialog builds a
	 * new one.
	 */
	public final void onCalibrationOk(View v) {
		

		
		try {
			if (calibrationDialog != null) {
				calibrationDialog.dismiss();
			}
		} catch (Exception ex) {
			// 忽略
		}
		calibrationDialog = null;
	}
	
	public final void onCalibrationNeutral(View v) {
		
		
		try {
			// Stores the never-warn flag before dismissing; if saving fails, the dialog still
			// closes.
			new SettingsStore(this);
			SettingsStore.setNeverWarnAgain();
		} catch (Exception ex) {
			// 忽略异常
		}
		
		try {
			if (calibrationDialog != null) {
				calibrationDialog.dismiss();
			}
		} catch (Exception ex) {
			// 忽略
		}
		calibrationDialog = null;
	}
	
	public final void onOpenLocationSettings(MaterialDialog dlg, View ctrl) {
		dlg.dismiss();
		
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		// Started with request code 9888, which onActivityResult ignores. The retry instead
		// happens in onResume, because resolveRequested is set and the client is dropped just
		// below.
		activityInstance.startActivityForResult(intent, 9888);
		
		apiClient.disconnect();
		apiClient = null;
	}
	
	/**
	 * Declining to turn location on keeps the stored location, as the cancelled branch of
	 * onActivityResult does.
	 */
	public final void onLocationSettingsCancel(MaterialDialog dlg, View ctrl) {
		dlg.dismiss();

		try {
			stopLoading();
		} catch (Exception ex) {
			//忽略异常
		}
		
		try {
			if (lastLocation != null) {
				compassView.initializeCompass(lastLocation, kaabaLocation, R.drawable.qibla_arrow);
				setOverlay(overlayState);

			}
		} catch (Exception ex) {
			// 忽略异常
		}

		try {
			LocationHelper.postCity();
		} catch (Exception ex) {
			// 忽略异常
		}
		
		Toast.makeText(activityInstance, activityInstance.getResources().getString(R.string.location_off_kept), Toast.LENGTH_LONG).show();
	}
	
	// UI主题！

	public final void onThemeResult(ActivityResult result) {
		// Ignored unless the theme screen returned OK with data and no true "cancel" extra. A
		// missing "theme" extra reapplies the stored theme.
		if (result.getResultCode() != Activity.RESULT_OK
				|| result.getData() == null
				|| result.getData().getBooleanExtra("cancel", false)) {
			return;
		}
		int selectedTheme = result.getData().getIntExtra(
				"theme",
				SettingsStore.getTheme()
		);
		applyTheme(selectedTheme);
	}

	public final void applyTheme(int theme) {
		
		View toolbar = findViewById(R.id.toolbar);

		// Theme 0 is the light look and 1 the dark one; any other value leaves the screen
		// unchanged. All the views used here, and refreshLayout, must already be bound.
		switch (theme) {
		case 0:
			toolbar.setBackgroundResource(R.drawable.toolbar_light);
			int c = Color.parseColor("#565656");
			cityNameText.setTextColor(c);
			locationIcon.setColorFilter(c);
			messageText.setTextColor(c);
			headingValueText.setTextColor(c);
			headingLabelText.setTextColor(c);
			headerBar.setBackgroundColor(colorBlack);
			bottomBarView.setBackgroundColor(colorTransparent);
			contentView.setBackgroundColor(colorWhite);
			overlayView.setBackgroundResource(R.drawable.overlay_light);
			refreshLayout.setProgressBackgroundColorSchemeColor(colorWhite);
			headingText.setTextColor(c);
			break;


		case 1:
			toolbar.setBackgroundColor(colorTransparent);
			headerBar.setBackgroundColor(colorTransparent);
			int content = colorWhite;
			cityNameText.setTextColor(content);
			locationIcon.setColorFilter(content);
			messageText.setTextColor(content);
			headingValueText.setTextColor(content);
			headingLabelText.setTextColor(content);
			contentView.setBackgroundResource(R.drawable.bg_dark);
			overlayView.setBackgroundResource(R.drawable.overlay_dark);
			refreshLayout.setProgressBackgroundColorSchemeColor(colorDarkGray);
			headingText.setTextColor(content);
			break;

		}
	}

	public final void setupRefresh() {
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
		
		// 设置方案
		refreshLayout.setColorSchemeColors(
				Color.parseColor("#FF4081"),
				Color.parseColor("#2196F3"),
				Color.parseColor("#4CAF50"),
				Color.parseColor("#FFC107")
				);
		refreshLayout.setSize(SwipeRefreshLayout.LARGE);
		
		// 将进度背景颜色设置为Material白色
		if (SettingsStore.getTheme() == 1) {
			refreshLayout.setProgressBackgroundColorSchemeColor(colorDarkGray);
		} else {
			refreshLayout.setProgressBackgroundColorSchemeColor(colorWhite);
		}
		
		// 设置刷新侦听器
			refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					// Marks this as a refresh search, so no loading dialog is shown over the
					// spinner.
					waitingForFix = true;
					cityNameText.setText(getString(R.string.locating));
					locationIcon.setVisibility(View.GONE);
					if (compassView != null) {
						// A null location clears the compass until a new fix arrives.
						compassView.initializeCompass(null, kaabaLocation, R.drawable.qibla_arrow);
					}
					if (messageText != null && messageText.getVisibility()==View.INVISIBLE) {
						setOverlay(new OverlayEvent(true));
					}
					if (apiClient != null && apiClient.isConnected() == true) {
						// 开启GPS...
						requestLocationSettings();
					} else {
						// 首先连接位置...
						initLocationClient();
					}
				}
			});

		TypedValue tv = new TypedValue();
	    if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
	    {
	        int actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
	        // The spinner comes to rest 50 px below the action bar height. For example, a 56 dp
	        // bar at density 3.0 is 168 px, so the spinner stops at 218 px.
	        int yDistance = actionBarHeight + 50;
	        refreshLayout.setProgressViewOffset(true, 0, yDistance);
	    }
	}
	
	public void showCalibrationDialog(String strInfo) {
		// 显示校准信息
			boolean isWarning = false;
			// A null argument shows the normal calibration help. Any text is shown as a warning
			// title instead, with a never-warn button, an icon and a blinking body, and back or
			// outside taps cannot close it.
			if (strInfo == null) {
				strInfo = getResources().getString(R.string.calibration_message);
			}
			else {
				isWarning = true;
			}

		MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
			.title(strInfo)
			.titleGravity(GravityEnum.CENTER)
			.customView(R.layout.dialog_calibration, true)
			.positiveText(getResources().getString(R.string.ok))
			.cancelable(true);
		
		if (isWarning)
		{
			builder = builder.neutralText(getResources().getString(R.string.never_warn_again))
				.cancelable(true)
				.iconRes(R.drawable.ic_warning)
				.titleGravity(GravityEnum.START);
				
				// A warning dialog cannot be cancelled, which overrides the cancelable(true) set just
				// above.
				builder = builder.cancelable(false);
		}
		
		calibrationDialog = builder.build();
		

		calibrationDialog.show();
		
		if (isWarning)
		{
			// Warning titles use the platform's medium text appearance.
			calibrationDialog.getTitleView().setTextAppearance(android.R.style.TextAppearance_Medium);
		}
		
		// 添加OnCancelListener以在关闭时清除对话框...
		calibrationDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog)
			{
				calibrationDialog = null;
			}
		});
		
		// Neutral stores the never-warn flag; positive only closes the dialog.
		MDButton button = calibrationDialog.getActionButton(DialogAction.NEUTRAL);
		button.setTextColor(Color.parseColor("#A9A9A9"));

		button.setOnClickListener(v -> {
					onCalibrationNeutral(v);
				}

		);
				
		MDButton button2 = calibrationDialog.getActionButton(DialogAction.POSITIVE);
		button2.setTextColor(Color.parseColor("#E91E63"));

		button2.setOnClickListener(v -> {
					onCalibrationOk(v);
				}

		);


		

		WebView display = (WebView) calibrationDialog.findViewById(R.id.calibration_web);
		// Initial scale 1 with overview mode and a wide viewport lets the bundled animation fit
		// the dialog width.
		display.setInitialScale(1);
		WebSettings settings = display.getSettings();
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		display.loadUrl("file:///android_asset/calib.gif");

		if (isWarning == true) {
			View dlgContent = calibrationDialog.getCustomView();

			Animation anim = null;

			
			anim = new AlphaAnimation(1.0f, 0.0f);
			anim.setDuration(800); //You can change this duration...
			anim.setInterpolator(new LinearInterpolator());
			anim.setRepeatCount(Animation.INFINITE);
			anim.setRepeatMode(Animation.REVERSE);
			
			dlgContent.startAnimation(anim);
			
		}
	}
	
	
	@Subscribe(sticky = true,threadMode = ThreadMode.MAIN_ORDERED)
	public void updateCityName(CityChangedEvent event) {


		String cityName = event.cityName;


		// A null or empty name clears the label and hides the location icon.
		if (cityName != null && !cityName.equals("") && cityNameText != null) {
			cityNameText.setText(cityName);

			if (locationIcon != null) {
				locationIcon.setVisibility(View.VISIBLE);
			}
		} else {

			if (cityNameText != null) {
				cityNameText.setText("");
			}

			if (locationIcon != null) {
				locationIcon.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Static helper used by the Play services dialog's cancel button.
	 */
	public static void dismissDialog(MaterialDialog dialog, View v) {


		dialog.dismiss();

	}

	@Override
	public void finish() {
		super.finish();
		// Applies the exit fade to every finish of this activity.
		overridePendingTransition(0, R.anim.exit_fade);
	}

	public final void onMenuToggled(boolean opened) {
		if (opened) {
			// Opening shows the overlay only if it is hidden and no message is visible; in that
			// case an interstitial is requested 300 ms later.
			if (overlayView.getVisibility() == View.GONE && messageText.getVisibility() == View.INVISIBLE) {
				setOverlay(new OverlayEvent(opened));
				final MainActivity activity = this;
				Handler handler = new Handler(Looper.getMainLooper());
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						activity.showInterstitial();
					}
				}, 300);
			}
		} else {
			// Closing fades the overlay only under the same message condition.
			if (overlayView.getVisibility() == View.VISIBLE && messageText.getVisibility() == View.INVISIBLE) {
				setOverlay(new OverlayEvent(opened));
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On each touch down while the menu is open, a touch outside the menu's visible rectangle
		// closes it. The event still goes on to super, so the tapped view receives it too.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			try {
				if (actionMenu != null && actionMenu.isOpened()) {
					android.graphics.Rect outRect = new android.graphics.Rect();
					actionMenu.getGlobalVisibleRect(outRect);
					if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
						actionMenu.close(true);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	public final void closeFabMenu() {
		if (actionMenu != null && actionMenu.isOpened()) {
			actionMenu.close(true);
		}
	}

	public final void showInterstitial() {
		try {
			// Any failure from the ad manager is ignored.
			InterstitialManager.acquire(this).showWhenReady(this);
		} catch (Exception ignored) {
		}
	}
}
