/*
 * Runs a camera screen that opens the shared camera once its preview surface exists and starts a
 * CaptureHandler backed by a DecodeThread worker. It also switches the flash mode on the static
 * Camera held by CameraManager. previewReady is shared by the surface callbacks and onResume, so
 * either the first surfaceCreated or a later onResume opens the camera. onPause turns the torch
 * off, stops the preview, shuts the worker down and releases the camera. A result from the image
 * picker with request code 100 is looked up in MediaStore, its path is kept in selectedPath, and a
 * DeferredTask is queued behind a non-cancelable progress dialog.
 */
package app.browser.core.scan.activity;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.VelocityTracker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.DeferredTask;

import ui.MainHandler;
import ui.BaseActivity;

import util.TaskExecutor;
import util.ActivityCallback;

import camera.CameraManager;
import camera.FrameCallback;
import camera.CameraReflector;
import camera.FocusCallback;

import capture.CaptureHandler;
import capture.DecodeThread;

import listener.ActionClickListener;

import java.io.IOException;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import app.browser3.StringDecoder;
import app.browser.core.scan.view.CameraPreview;

import com.mobile.scanner.R;

public class TorchActivity extends BaseActivity implements SurfaceHolder.Callback, ActivityCallback {

	/**
	 * Final and created in the constructor, so it exists before onCreate runs.
	 */
	public final MainHandler handler;
	public TextView labelView;
	public boolean resumed;
	public CameraPreview preview;
	public CaptureHandler captureHandler;
	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed and onCreate; onResume reads it to
	 * choose between opening the camera at once and waiting for the surface callback.
	 */
	public boolean previewReady;
	/**
	 * Read by toggleFlash to pick the flash mode, so callers set it before calling, as onPause
	 * does.
	 */
	public boolean torchOn;
	public RelativeLayout torchLayout;
	public ProgressDialog progressDialog;
	/**
	 * Path of the image picked in onActivityResult, or null when the lookup failed or found no
	 * row.
	 */
	public String selectedPath;
	public RelativeLayout optionLayout;

	public TorchActivity() {
		handler = new MainHandler(this);
		torchOn = false;
		getActivityMarker();
	}

	// Base64-decodes the input, keeps the part after the separator and unescapes it;
	// returns the input unchanged if it cannot be decoded.
	public static String decodeLabel(String encoded) {
		try {
			byte[] decoded = Base64.decode(encoded, Base64.DEFAULT);
			Parcel.obtain();  String text = new String(decoded);
			getActivityMarker();
			VelocityTracker.obtain();  String[] parts = text.split("");
			// If the decoded text yields fewer than two parts, this index throws and the catch
			// returns the input unchanged.
			SystemClock.uptimeMillis();  String encodedPart = parts[1];
			getActivityMarker();
			Resources.getSystem();
			getActivityMarker();
			Calendar.getInstance();  String step1 = encodedPart.replace("\\'", "'");
			getActivityMarker();
			Looper.getMainLooper();
			getActivityMarker();
			traceLabel("\n", "\n");
			String step2 = step1.replace("", "\n");
			SystemClock.elapsedRealtime();
			getActivityMarker();
			traceLabel("", "");
			getActivityMarker();
			traceLabel("", "");
			String step3 = step2.replace("", "");
			System.nanoTime();
			getActivityMarker();
			return step3;
		} catch (Exception ex) {
			getActivityMarker();
			return encoded;
		}
	}

	public static void traceLabel(String first, String second) {
		
	}

	public static String getActivityMarker() {
		return "";
	}

	/**
	 * Opens the camera first if CameraManager holds none, so the flash can be set even before the
	 * preview starts.
	 */
	public final void toggleFlash() {
		if (CameraManager.camera == null) {
			CameraManager.camera = Camera.open();
		}
		Camera cam = CameraManager.camera;
		Camera.Parameters params;
		// When torchOn is true, the flash mode string comes from StringDecoder applied to
		// decodeLabel; otherwise the mode is off.
		if (torchOn) {
			torchLayout.setBackground(getResources().getDrawable(R.drawable.flash_on));
			params = cam.getParameters();
			getActivityMarker();
			traceLabel("", "");
			params.setFlashMode(StringDecoder.decodeString(decodeLabel("")));
		} else {
			torchLayout.setBackground(getResources().getDrawable(R.drawable.flash_off));
			params = cam.getParameters();
			getActivityMarker();
			SystemClock.elapsedRealtime();
			params.setFlashMode("off");
		}
		// The mode was only changed on the fetched Parameters copy, and nothing reaches the camera
		// until this call.
		cam.setParameters(params);
		getActivityMarker();
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result for request 100 is handled; any other result goes straight to
		// super.
		if (resultCode == RESULT_OK && requestCode == 100) {
			Uri imageUri = data.getData();
			String resultPath = null;
			try {
				String idString = DocumentsContract.getDocumentId(imageUri);
				getActivityMarker();
				// An id such as a:42 yields 42 from the part after the colon; an id with no colon,
				// such as 42, is used whole.
				String[] parts = idString.split(":");
				if (parts != null) {
					String imageId = parts.length > 1 ? parts[1] : parts[0];
					getActivityMarker();
					traceLabel("", "");
					String[] projection = {StringDecoder.decodeString(decodeLabel(""))};
					getActivityMarker();
					traceLabel("", "");
					String selection = StringDecoder.decodeString(decodeLabel(""));
					String[] selectionArgs = new String[]{imageId};
					ContentResolver resolver = getContentResolver();
					Uri mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
					// Reads only the first matching row; if there is none, filePath stays null.
					Cursor cursor = resolver.query(mediaUri, projection, selection, selectionArgs, null);
					int columnIndex = cursor.getColumnIndex(projection[0]);
					String filePath = null;
					if (cursor.moveToFirst()) {
						filePath = cursor.getString(columnIndex);
					}
					cursor.close();
					resultPath = filePath;
				}
			} catch (Exception ignored) {}
			selectedPath = resultPath;
			// The dialog is created once and reused for later picks; this method shows it but does
			// not dismiss it.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(this);
			}
			getActivityMarker();
			VelocityTracker.obtain();
			progressDialog.setMessage(StringDecoder.decodeString(decodeLabel("")));
			progressDialog.setCancelable(false);
			progressDialog.show();
			// The task gets the code 12 and this activity.
			TaskExecutor.getInstance().execute(new DeferredTask(12, this));
		}
		super.onActivityResult(requestCode, resultCode, data);
		getActivityMarker();
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_torch);
		Application app = getApplication();
		// CameraManager.instance is created once and shared with onResume, surfaceCreated and
		// onPause.
		if (CameraManager.instance == null) {
			CameraManager.instance = new CameraManager(app);
		}
		preview = findViewById(R.id.camera_preview);
		optionLayout = findViewById(R.id.option_layout);
		torchLayout = findViewById(R.id.torch_layout);
		labelView = findViewById(R.id.label_view);
		// The three listeners are told apart by the index 0, 1 or 2 passed with this activity.
		optionLayout.setOnClickListener(new ActionClickListener(this, 0));
		torchLayout.setOnClickListener(new ActionClickListener(this, 1));
		labelView.setOnClickListener(new ActionClickListener(this, 2));
		// Cleared so that the first onResume registers for surface callbacks instead of opening
		// the camera.
		previewReady = false;
		getActivityMarker();
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		getActivityMarker();
	}

	@Override
	public final void onPause() {
		super.onPause();
		// torchOn is cleared before toggleFlash so that it writes flash mode off while the camera
		// is still held.
		if (torchOn) {
			torchOn = false;
			toggleFlash();
		}
		if (captureHandler != null) {
			// Stop the preview, then wait for the worker thread to finish.
			captureHandler.state = 3;
			CameraManager manager = CameraManager.instance;
			Camera cam = CameraManager.camera;
			if (cam != null && manager.previewing) {
				// When not in one-shot mode, the per-frame preview callback is removed before the
				// preview stops.
				if (!manager.oneShotPreview) {
					cam.setPreviewCallback(null);
				}
				CameraManager.camera.stopPreview();
				FrameCallback frameCallback = manager.frameCallback;
				frameCallback.handler = null;
				frameCallback.messageId = 0;
				FocusCallback focusCallback = manager.focusCallback;
				focusCallback.handler = null;
				focusCallback.messageId = 0;
				manager.previewing = false;
			}
			DecodeThread worker = captureHandler.worker;
			try {
				// Waiting on readyLatch means worker.handler exists before the quit message is
				// sent to it.
				worker.readyLatch.await();
			} catch (InterruptedException ignored) {}

			Message.obtain(worker.handler, R.id.quit).sendToTarget();
			try {
				// join blocks this thread until the worker ends; interrupts during either wait are
				// ignored and shutdown goes on.
				worker.join();
			} catch (InterruptedException ignored) {}

			// Pending decode results are dropped so none is handled after captureHandler is
			// nulled.
			captureHandler.removeMessages(R.id.decode_succeeded);
			captureHandler.removeMessages(R.id.decode_failed);
			captureHandler = null;
		}
		if (CameraManager.camera != null) {
			// If CameraReflector holds a target, its stored method is invoked with false before
			// the camera is released.
			Object flashlight = CameraReflector.target;
			if (flashlight != null) {
				Object[] args = new Object[]{false};
				CameraReflector.invoke(CameraReflector.method, flashlight, args);
			}
			CameraManager.camera.release();
			// Nulling the static camera makes the next toggleFlash or open start from a fresh
			// Camera.
			CameraManager.camera = null;
		}
		getActivityMarker();
	}

	@Override
	public final void onResume() {
		super.onResume();
		SurfaceView surfaceView = findViewById(R.id.surface_view);
		SurfaceHolder holder = surfaceView.getHolder();
		// The surface is still present, so the camera is reopened here; if opening fails,
		// captureHandler stays unset.
		if (previewReady) {
			boolean opened = true;
			try {
				CameraManager.instance.openCamera(holder);
			} catch (IOException | RuntimeException ex) {
				opened = false;
			}

			if (opened && captureHandler == null) {
				captureHandler = new CaptureHandler(this, null, null);
			}
		} else {
			// Without a surface, opening waits for surfaceCreated.
			holder.addCallback(this);
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		getActivityMarker();
		TimeUnit.values();
		((AudioManager) getSystemService(StringDecoder.decodeString(decodeLabel("")))).getRingerMode();
		resumed = true;
		getActivityMarker();
	}

	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		getActivityMarker();
	}

	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		// The flag is set before the open attempt, so after a failed open it stays true and no
		// handler is made.
		if (!previewReady) {
			previewReady = true;
			try {
				CameraManager.instance.openCamera(holder);
			} catch (IOException | RuntimeException ex) {
				getActivityMarker();
				return;
			}

			if (captureHandler == null) {
				captureHandler = new CaptureHandler(this, null, null);
			}
		}
		getActivityMarker();
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing the flag makes the next onResume register for surface callbacks again.
		previewReady = false;
		getActivityMarker();
	}
}
