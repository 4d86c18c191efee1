/*
 * Robolectric tests with native graphics for trying a ring on: the camera screen, the preview that
 * lays the ring's try-on image over the saved hand photo, filters, saving to an account and
 * sharing. Two shadows stand in for the device: DeviceCamera reports autofocus success and hands
 * the static `photo` to the JPEG callback, both posted to the main looper, and DeviceGpu reports
 * OpenGL ES 2.0. start() rebuilds the app's module factory, enables the camera and flash features
 * and encodes a 640 by 480 skin-coloured JPEG into `photo` before each test. The helpers chain
 * browse() into openPreview(), preview() and save(), and the tests also read static fields of
 * PreviewActivity and DeviceCamera that persist between screens.
 */
package com.bravafen.engagement.ui.displayrings.tryiton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import backend.Accounts;
import backend.Http;
import backend.Png;
import com.bravafen.engagement.DefaultModuleConfiguration;
import com.bravafen.engagement.EngagementApp;
import com.bravafen.engagement.GCMIntentService;
import com.bravafen.engagement.ImgCacheHelper;
import com.bravafen.engagement.ModuleKey;
import com.bravafen.engagement.R;
import com.bravafen.engagement.Run;
import com.bravafen.engagement.module.FileModule;
import com.bravafen.engagement.module.ModuleFactory;
import com.bravafen.engagement.module.storage.StorageMgr;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;

/** Try a ring on: the camera, the preview with its filters, saving and sharing the photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {TryItOnTest.DeviceCamera.class, TryItOnTest.DeviceGpu.class})
public class TryItOnTest {
    /** The JPEG the device's camera takes. */
    static byte[] photo;
    // JUnit makes a new instance per test, so each test gets a new server; routes replaced in a
    // test apply only to that test.
    @Rule
    public final Run.Server server = new Run.Server();

    /** The device's camera: it focuses, and a shot delivers the photo as its JPEG. */
    @Implements(Camera.class)
    public static class DeviceCamera extends ShadowCamera {
        /**
         * The last camera opened through the shadow, read by the flash test to inspect the
         * parameters the app set on it.
         */
        static Camera opened;
        /**
         * Robolectric injects the real Camera here, and it is the instance passed back to the
         * app's callbacks.
         */
        @RealObject
        private Camera camera;

        @Implementation
        protected static Camera open(int cameraId) {
            // Opening is delegated to ShadowCamera and the result is recorded, so later opens
            // replace the recorded camera.
            return opened = ShadowCamera.open(cameraId);
        }

        @Implementation
        protected void autoFocus(Camera.AutoFocusCallback focused) {
            // Posting to the main looper makes the callback run after autoFocus returns, as on a
            // device, and it always reports success.
            new Handler(Looper.getMainLooper()).post(() -> focused.onAutoFocus(true, camera));
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                Camera.PictureCallback postview, Camera.PictureCallback jpeg) {
            // Only the JPEG callback runs; the shutter, raw and postview callbacks are ignored,
            // and the image delivered is whatever `photo` holds when the task runs.
            new Handler(Looper.getMainLooper()).post(() -> jpeg.onPictureTaken(photo, camera));
        }
    }

    /** The device's GPU: OpenGL ES 2.0. */
    @Implements(ActivityManager.class)
    public static class DeviceGpu extends ShadowActivityManager {
        @Implementation
        protected ConfigurationInfo getDeviceConfigurationInfo() {
            ConfigurationInfo gpu = new ConfigurationInfo();
            // reqGlEsVersion holds the major version in its upper 16 bits and the minor version in
            // its lower 16, so 0x20000 reads as 2.0.
            gpu.reqGlEsVersion = 0x20000;
            return gpu;
        }
    }

    @Before
    public void start() throws Exception {
        Run.service(GCMIntentService.class);
        // The app's modules are kept in statics; fresh ones keep this test's storage folder.
        new ModuleFactory(new DefaultModuleConfiguration());
        // Both features are switched on for every test, so the app finds a camera and a flash.
        PackageManager device = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(device).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(device).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        // The 640 pixel width is what the preview tests later expect the shown hand to keep.
        Bitmap hand = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        hand.eraseColor(Color.rgb(224, 172, 105));
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Taking a photo must save these exact bytes, so the camera test compares the file byte
        // for byte instead of decoding it.
        hand.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        photo = jpeg.toByteArray();
    }

    private static FileModule files() {
        return (FileModule) EngagementApp.instance().getModuleFactory().getModule(ModuleKey.FILE_MODULE);
    }

    private static StorageMgr storage() {
        return (StorageMgr) EngagementApp.instance().getModuleFactory().getModule(ModuleKey.STORAGE_MODULE);
    }

    /** The ring browser of engagement rings, once its try-it-on button is on. */
    private static Activity browse() throws Exception {
        Activity home = Run.startToHome();
        Run.click(home, "Engagement rings");
        Activity browse = Run.next(home);
        // The try-it-on button is enabled only after the browse screen has loaded, so callers wait
        // for it.
        Run.until(() -> browse.findViewById(R.id.rba_txvw_try).isEnabled());
        return browse;
    }

    @Test
    public void theCameraKeepsTheFlashAndItsShotIsSavedAsTheHandAndPreviewed() throws Exception {
        Activity browse = browse();
        Run.click(browse, "Try it on");
        Activity camera = Run.next(browse);
        // The placement hint shows on the first camera visit only; the second visit asserts it
        // stays away.
        assertTrue(Run.dialogShows("Place your hand inside the outline, then tap Take photo."));
        ShadowDialog.getLatestDialog().dismiss();
        // Tapping the flash toggle must put the opened camera into torch mode.
        Run.click(camera, "Flash off");
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, DeviceCamera.opened.getParameters().getFlashMode());
        camera.findViewById(R.id.closeCameraActivity).performClick();
        assertTrue(camera.isFinishing());

        Run.click(browse, "Try it on");
        Activity again = Run.next(browse);
        // The toggle is still checked in a new camera activity, so the flash choice outlives the
        // closed screen.
        assertTrue(((ToggleButton) again.findViewById(R.id.toggleButton)).isChecked());
        assertFalse(Run.dialogShows("Place your hand inside the outline, then tap Take photo."));
        // The shadow delivers `photo` asynchronously, so the test waits for PreviewActivity to be
        // started before reading the saved hand file.
        Run.click(again, "Take photo");
        assertEquals(PreviewActivity.class.getName(), Run.untilNextActivity(again).getComponent().getClassName());
        assertTrue(Arrays.equals(photo, Files.readAllBytes(Paths.get(files().getHandImageFilePath()))));
    }

    /** Opens the preview of the first engagement ring's product page, over the saved hand, once the ring lies on it. */
    private static PreviewActivity preview() throws Exception {
        PreviewActivity preview = openPreview();
        Run.until(() -> ring(preview) != null);
        return preview;
    }

    /** Opens the preview of the first engagement ring's product page, over the saved hand. */
    private static PreviewActivity openPreview() throws Exception {
        Activity browse = browse();
        // The hand photo is written before the product page opens, so the preview has a hand to
        // draw the ring over.
        files().saveHandImage(photo);
        RecyclerView carousel = (RecyclerView) browse.findViewById(R.id.rba_vw_ring_gallery);
        carousel.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ringitem_imageview).performClick();
        Activity pdp = Run.next(browse);
        Run.until(() -> pdp.findViewById(R.id.rpdp_tryiton).getVisibility() == View.VISIBLE);
        Run.click(pdp, "Try it on");
        // Try it on must start the preview for a result with request code 0.
        assertEquals(0, shadowOf(pdp).getNextStartedActivityForResult().requestCode);
        return (PreviewActivity) Run.next(pdp);
    }

    private static Bitmap shown(Activity activity, int id) {
        Drawable drawable = ((ImageView) activity.findViewById(id)).getDrawable();
        // Returns null when the ImageView holds no drawable or a drawable that is not a
        // BitmapDrawable, which callers use as "not shown yet".
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    private static Bitmap ring(Activity preview) {
        return shown(preview, R.id.ringImageOverlay);
    }

    private static RelativeLayout.LayoutParams place(Activity preview) {
        return (RelativeLayout.LayoutParams) preview.findViewById(R.id.ringImageOverlay).getLayoutParams();
    }

    /** Touches the view with one pointer at each x, y pair. */
    private static void touch(View view, int action, float... xy) {
        // One pointer per x, y pair, so a trailing odd value is ignored; pointer ids are 0, 1 and
        // so on in argument order.
        MotionEvent.PointerProperties[] pointers = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < pointers.length; i++) {
            pointers[i] = new MotionEvent.PointerProperties();
            pointers[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        // Down time and event time are 0, meta and button state 0, precision 1 on both axes, and
        // device id, edge flags, source and flags 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, pointers.length, pointers, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private static void drag(View view, float dx, float dy) {
        // Every drag starts at 200, 200 and lifts at the moved point.
        touch(view, MotionEvent.ACTION_DOWN, 200, 200);
        touch(view, MotionEvent.ACTION_MOVE, 200 + dx, 200 + dy);
        touch(view, MotionEvent.ACTION_UP, 200 + dx, 200 + dy);
    }

    @Test
    public void thePreviewLaysTheRingsTryOnImageOverTheHandMovesAndZoomsItAndRetakes() throws Exception {
        PreviewActivity preview = preview();
        assertEquals(640, shown(preview, R.id.imagePreview).getWidth());
        byte[] png = Png.forPath("/EngagementAssets/tryon/GRP10001.png");
        Bitmap served = BitmapFactory.decodeByteArray(png, 0, png.length);
        // The overlay's corner pixel must equal the corner of the PNG served for GRP10001's try-on
        // image.
        assertEquals(served.getPixel(0, 0), ring(preview).getPixel(0, 0));

        View layout = preview.findViewById(R.id.previewRelativeLayout);
        drag(layout, 5, 5);
        // The margins are read after a first small drag, so the second drag is checked relative to
        // them: a drag of 30, 40 must add exactly 30 to leftMargin and 40 to topMargin.
        int left = place(preview).leftMargin;
        int top = place(preview).topMargin;
        drag(layout, 30, 40);
        assertEquals(left + 30, place(preview).leftMargin);
        assertEquals(top + 40, place(preview).topMargin);
        int size = ring(preview).getWidth();
        touch(layout, MotionEvent.ACTION_DOWN, 200, 200);
        // A second pointer goes down at index 1, 100 pixels from the first; moving both apart to
        // 120 pixels is a spread that must enlarge the ring.
        touch(layout, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 200, 200, 300, 200);
        touch(layout, MotionEvent.ACTION_MOVE, 190, 200, 310, 200);
        assertTrue(ring(preview).getWidth() > size);

        // Confirming a retake must reopen the camera screen and delete the saved hand file.
        Run.click(preview, "Retake photo");
        Run.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Yes, new photo").performClick();
        assertEquals(TryItOnActivity.class.getName(), Run.untilNextActivity(preview).getComponent().getClassName());
        assertFalse(new File(files().getHandImageFilePath()).exists());
    }

    @Test
    public void aFilterRunsItsTaskAndShowsTheFilteredHandAndRing() throws Exception {
        PreviewActivity preview = preview();
        Bitmap hand = PreviewActivity.filteredHand;
        Run.click(preview, "Nashville");
        // The filter task is done once the static filteredHand has been replaced and
        // canChangeFilter is true again.
        Run.until(() -> PreviewActivity.filteredHand != hand && PreviewActivity.canChangeFilter);
        assertEquals(PreviewActivity.filteredHand, shown(preview, R.id.imagePreview));
        assertEquals(640, PreviewActivity.filteredHand.getWidth());
        // The overlay must show the filtered ring, compared by its corner pixel.
        assertEquals(PreviewActivity.filteredRing.getPixel(0, 0), ring(preview).getPixel(0, 0));
    }

    @Test
    public void nextWaitsForTheRingAndAFailedWriteCanBeTriedAgain() throws Exception {
        CountDownLatch ringServed = new CountDownLatch(1);
        // The handler blocks each try-on image request until the latch is released, so Next is
        // pressed while the ring is still on its way.
        server.backend().route("/cdn/EngagementAssets/tryon/", exchange -> {
            ringServed.await();
            // Dropping the /cdn prefix turns the request path into the asset path that Png.forPath
            // serves.
            Http.send(exchange, 200, Http.PNG, Png.forPath(exchange.getRequestURI().getPath().substring("/cdn".length())), false);
        });
        // Clearing the image cache forces the ring image to be fetched through the blocked route.
        ImgCacheHelper.clearCache();
        PreviewActivity preview = openPreview();
        Run.click(preview, "Next");
        ringServed.countDown();
        Run.until(() -> ring(preview) != null);

        // The cache folder for the photo is taken by a file, so the write fails.
        File images = new File(preview.getCacheDir(), "images");
        // Replacing the images folder with a plain file of the same name makes the photo write
        // fail.
        for (File file : images.listFiles()) file.delete();
        assertTrue(images.delete() && images.createNewFile());
        // Threads alive before Next are recorded; the new threads with the default "Thread-" name
        // prefix are joined for up to 10 seconds each, so the failed write has finished before the
        // folder is restored.
        Set<Thread> running = Thread.getAllStackTraces().keySet();
        Run.click(preview, "Next");
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!running.contains(thread) && thread.getName().startsWith("Thread-")) thread.join(10000);
        }
        // With the folder restored, save() presses Next again and must reach the save screen, so a
        // failed write can be retried.
        assertTrue(images.delete() && images.mkdir());
        save(preview);
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void onATabletTurnedTo270TheHandPhotoTurnsByTheCameraAndTheDisplay() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_270);
        Bitmap hand = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        hand.eraseColor(Color.rgb(224, 172, 105));
        // The default Paint fills black, so x 0 to 320 is dark and the rest keeps the skin tone,
        // making the turn visible in one row of pixels.
        new Canvas(hand).drawRect(0, 0, 320, 480, new Paint());
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        hand.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Activity home = Run.startToHome();
        files().saveHandImage(jpeg.toByteArray());
        // The preview is started directly for GRP10001 and its default SKU, without going through
        // a product page.
        PreviewActivity.start(home, "GRP10001", (String) server.backend().catalogue().group("GRP10001").get("defaultSku"), false);
        Bitmap shown = shown(Run.next(home), R.id.imagePreview);
        // A back camera at 90 on a display at 270 turns the photo by 180, so the dark half is on the right.
        assertEquals(640, shown.getWidth());
        // Red is 0 in the black half and 224 in the skin tone, and the 60 and 160 thresholds leave
        // room for JPEG loss.
        assertTrue(Color.red(shown.getPixel(600, 240)) < 60 && Color.red(shown.getPixel(40, 240)) > 160);
    }

    /** Saves the preview and opens the save screen. */
    private static Activity save(PreviewActivity preview) throws Exception {
        Run.click(preview, "Next");
        Activity save = Run.next(preview);
        // The save screen must be started for a result with request code 0.
        assertEquals(0, shadowOf(preview).getNextStartedActivityForResult().requestCode);
        return save;
    }

    private static void signIn(Activity signIn) throws Exception {
        Run.type(signIn, R.id.sif_edtx_email, "chris@mail.example");
        Run.type(signIn, R.id.sif_edtx_password, "diamonds1");
        signIn.findViewById(R.id.sif_btn_signin).performClick();
        // Signing in succeeds once the sign-in screen finishes itself.
        Run.until(signIn::isFinishing);
    }

    @Test
    public void savingUploadsTheComposedPhotoForTheRingAndSavesTheRing() throws Exception {
        // The account must exist on the backend before the app signs in with it.
        Accounts.Account chris = server.backend().accounts().add("Chris", "chris@mail.example", "diamonds1");
        Activity home = Run.startToHome();
        Run.click(home, "Settings");
        Activity settings = Run.next(home);
        Run.click(settings, "Sign in");
        signIn(Run.next(settings));

        Activity save = save(preview());
        // The composed bitmap is kept so the uploaded JPEG can be checked against its width.
        Bitmap composed = shown(save, R.id.imagePreviewOnSave);
        Run.click(save, "Save");
        Run.until(() -> Run.dialogShows("Your photo has been saved to your rings."));
        assertEquals("Saved", ((TextView) save.findViewById(R.id.srl_btn_save)).getText().toString());
        String sku = ((String) server.backend().catalogue().group("GRP10001").get("defaultSku"));
        byte[] uploaded = server.backend().savedRings().pictures(chris, sku).get(0).jpeg();
        // The upload is the first picture stored for this account and SKU, and the ring must also
        // be marked saved in local storage.
        assertEquals(composed.getWidth(), BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length).getWidth());
        assertTrue(storage().isRingSaved(sku));
    }

    @Test
    public void signedOutTheSaveOffersSignInAndUploadsOnlyOnceSignedIn() throws Exception {
        Accounts.Account chris = server.backend().accounts().add("Chris", "chris@mail.example", "diamonds1");
        Activity save = save(preview());
        String sku = ((String) server.backend().catalogue().group("GRP10001").get("defaultSku"));
        // The first round returns from sign-in without signing in and must upload nothing; the
        // second signs in and must upload exactly one picture, so the count is cumulative.
        for (boolean signsIn : new boolean[] {false, true}) {
            Run.click(save, "Save");
            Run.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Sign in").performClick();
            Activity signIn = Run.next(save);
            IntentForResult forResult = shadowOf(save).getNextStartedActivityForResult();
            // Sign-in is started for a result with request code 40.
            assertEquals(40, forResult.requestCode);
            if (signsIn) {
                Run.click(signIn, "Already have an account? Sign in");
                // Idling the main looper lets the switch to the sign-in form finish before its
                // fields are filled.
                shadowOf(Looper.getMainLooper()).idle();
                signIn(signIn);
            }
            // The result the sign-in screen set is handed back to the save screen by hand, as its
            // activity result.
            shadowOf(save).receiveResult(forResult.intent, shadowOf(signIn).getResultCode(), null);
            Run.until(() -> !signsIn || Run.dialogShows("Your photo has been saved to your rings."));
            assertEquals(signsIn ? 1 : 0, server.backend().savedRings().pictures(chris, sku).size());
        }
    }

    @Test
    public void sharingSendsThePhotoThroughTheFileProvider() throws Exception {
        Activity save = save(preview());
        Run.click(save, "Share");
        // Sharing must open a chooser wrapping an ACTION_SEND intent whose stream URI belongs to
        // the app's file provider.
        Intent chooser = Run.untilNextActivity(save);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri photo = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.bravafen.engagement.fileprovider", photo.getAuthority());
        // Reading the URI through the content resolver must yield an image as wide as the composed
        // photo on the save screen.
        assertEquals(shown(save, R.id.imagePreviewOnSave).getWidth(),
                BitmapFactory.decodeStream(save.getContentResolver().openInputStream(photo)).getWidth());
    }
}
