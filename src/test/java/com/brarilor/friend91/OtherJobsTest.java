/*
 * Opens screens directly with the extras they read, and sends broadcasts to the app's receivers.
 * Each test then checks toasts, dialogs, started intents, stored values or server data. A test
 * signs up its own account through signUp when it needs one. Several tests feed a screen's result
 * intent back to the screen that started it by hand, so one flow spans activities Robolectric
 * keeps apart. Two tests switch to native graphics so that decoding fails on bad or missing
 * images, and one replaces the camera with BusyCamera.
 */
package com.brarilor.friend91;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brarilor.friend91.utils.data.SPHelper;
import com.brarilor.friend91.utils.service.NetworkStateReceiver;
import com.brarilor.friend91.utils.service.locService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Screens nothing in the app starts (started here with the extras they read), and the broadcast receivers. */
public class OtherJobsTest extends AppTestBase {

    /**
     * The condition holds at once. Tests call this after a click or broadcast, so that waitUntil
     * runs before the next assertion reads the result.
     */
    private static void idle() throws Exception {
        waitUntil("idle", new Callable<Boolean>() {
            public Boolean call() {
                return true;
            }
        });
    }

    /** Signs a user up where locService has placed the device, and opens the main screen. */
    private ActivityController<ContActivity> mainScreen(String phone) throws Exception {
        // Signs up first so the main screen has an account, then stores latitude and longitude as
        // the location service would.
        signUp(phone, "secret", "收信人", "1990-05-01 08:00");
        SPHelper.GetEdit(app).putString("latitude", "39.9042").putString("longitude", "116.4074").commit();
        // Returns the controller rather than the activity, so a test can pause the screen.
        return Robolectric.buildActivity(ContActivity.class).setup();
    }

    @Test
    public void thirdPartyProfileAsksBirthdayAndPlaceThenLogsIn() throws Exception {
        // Passes gender false and a head image served by the test server.
        Intent start = new Intent(app, OpenLoginActivity.class).putExtra("openid", "qq-4711")
                .putExtra("openplatform", "qq").putExtra("nickname", "小青").putExtra("token", "qq-token")
                .putExtra("gender", false).putExtra("headImagUrl", server.baseUrl() + "Files/sys/avatar_f.png");
        OpenLoginActivity a = Robolectric.buildActivity(OpenLoginActivity.class, start).setup().get();
        // The profile step opens with this toast once the authorization data is accepted.
        waitForToast("授权成功，请完善数据");
        a.findViewById(R.id.btnRegistered).performClick();
        // Register is refused twice in turn: first for the missing birthday, then for the missing
        // address.
        assertEquals("请选择出生日期", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.txtTime).performClick();
        // Accepting the date dialog unchanged fills in the birthday.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        a.findViewById(R.id.btnRegistered).performClick();
        assertEquals("请选择地址", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.txtAddress).performClick();
        Intent city = shadowOf(a).getNextStartedActivity();
        assertEquals(SelectCityActivity.class.getName(), city.getComponent().getClassName());
        // The city screen's result is delivered by hand, with selectCity set to the chosen city.
        shadowOf(a).receiveResult(city, Activity.RESULT_OK, new Intent().putExtra("selectCity", "上海"));
        a.findViewById(R.id.btnRegistered).performClick();

        // With both fields filled, registering reaches the main screen.
        assertEquals(ContActivity.class.getName(), waitForStarted(a).getComponent().getClassName());
        assertEquals("小青", SPHelper.GetValueByKey(app, "nickName"));
        // The gender extra false was stored as 0.
        assertEquals("0", SPHelper.GetValueByKey(app, "gender"));
        // The server's profile now carries the chosen city.
        JSONObject me = call(262, "profile", null);
        assertTrue(me.toString(), me.toString().contains("上海"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes as a device does: no picture, no bitmap
    public void thirdPartyHeadImageThatIsNoPictureStillAsksForTheProfileAndNoNetworkSaysSo() throws Exception {
        Intent start = new Intent(app, OpenLoginActivity.class).putExtra("openid", "qq-4712")
                .putExtra("openplatform", "qq").putExtra("nickname", "小青").putExtra("token", "qq-token")
                .putExtra("headImagUrl", server.baseUrl() + "agreement.html");
        Robolectric.buildActivity(OpenLoginActivity.class, start).setup();
        // The profile step still starts even though the image could not be decoded.
        waitForToast("授权成功，请完善数据");
        // With the static flag cleared, a second launch of the same screen asks the user to retry
        // instead.
        NetworkStateReceiver.isConnected = false;
        Robolectric.buildActivity(OpenLoginActivity.class, start).setup();
        waitForToast("请稍候重试");
    }

    @Test
    public void oldMainScreenAccountItemClearsDataAndRestarts() throws Exception {
        signUp("13800000021", "secret", "老用户", "1990-05-01 08:00");
        MainInterfaceActivity a = Robolectric.buildActivity(MainInterfaceActivity.class).setup().get();
        a.findViewById(R.id.btThers).performClick();
        // btThers shows a popup, and item 0 of its list logs out.
        PopupWindow win = shadowOf(app).getLatestPopupWindow();
        ListView list = (ListView) win.getContentView().findViewById(R.id.LV_columns);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The stored uid is emptied, and the old main screen starts MainActivity and finishes.
        assertEquals("", SPHelper.GetValueByKey(app, "uid"));
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void oldMoodPostTakesCameraPictureAndPostsItToTheFeed() throws Exception {
        signUp("13800000031", "secret", "拍照人", "1990-05-01 08:00");
        final AddPhotoActivity add = Robolectric.buildActivity(AddPhotoActivity.class).setup().get();
        // ivPressed opens a picker: item 1 is the camera, and the gallery test uses item 0.
        add.findViewById(R.id.ivPressed).performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(menu).clickOnItem(1);
        ShadowActivity.IntentForResult cam = shadowOf(add).getNextStartedActivityForResult();
        TakePhotoActivity take = Robolectric.buildActivity(TakePhotoActivity.class, cam.intent).setup().get();
        // previewUp brings the surface up first. The frame's second child is the control a tap
        // takes the picture with.
        previewUp(take).getChildAt(1).performClick(); // a tap takes the picture
        ShadowActivity.IntentForResult crop = shadowOf(take).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // Robolectric does not pass results between separately built activities. The crop result
        // therefore goes to the camera screen by hand, and the camera screen's result to
        // AddPhotoActivity.
        shadowOf(take).receiveResult(crop.intent, Activity.RESULT_OK, null);
        shadowOf(add).receiveResult(cam.intent, shadowOf(take).getResultCode(), shadowOf(take).getResultIntent());

        // AddPhotoActivity then opens the preview for a result.
        ShadowActivity.IntentForResult prev = shadowOf(add).getNextStartedActivityForResult();
        PreviewImgActivity preview = Robolectric.buildActivity(PreviewImgActivity.class, prev.intent).setup().get();
        // Zooms in and turns right twice before sending. The preview's result is then handed back
        // the same way.
        preview.findViewById(R.id.cropimage_zoomin).performClick();
        preview.findViewById(R.id.right_rotate).performClick();
        preview.findViewById(R.id.right_rotate).performClick();
        preview.findViewById(R.id.btnSend).performClick();
        shadowOf(add).receiveResult(prev.intent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());

        ((EditText) add.findViewById(R.id.etPour)).setText("今天的天空");
        // btSave posts the mood, and the screen finishes once it is done. The newest mood in the
        // main list must carry the text and a picture.
        add.findViewById(R.id.btSave).performClick();
        waitUntil("post finished", new Callable<Boolean>() {
            public Boolean call() {
                return add.isFinishing();
            }
        });
        JSONObject mood = call(260, "list", null).getJSONArray("result").getJSONObject(0);
        assertEquals("今天的天空", mood.getString("title"));
        assertFalse(mood.getString("pic").isEmpty());
    }

    @Test
    public void oldMoodPostCropsAGalleryPictureToASquare() throws Exception {
        AddPhotoActivity add = Robolectric.buildActivity(AddPhotoActivity.class).setup().get();
        add.findViewById(R.id.ivPressed).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult gallery = shadowOf(add).getNextStartedActivityForResult();
        // The file is never written; only its Uri comes back as the gallery's pick.
        File picked = new File(app.getCacheDir(), "picked.jpg");
        shadowOf(add).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop request asks for aspectX and aspectY of 1 each, which makes a square.
        assertEquals("1:1", crop.getIntExtra("aspectX", 0) + ":" + crop.getIntExtra("aspectY", 0));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes as a device does: no file, no bitmap
    public void previewOfAMissingPictureClosesAndZoomingOutStopsBeforeNothingIsLeft() throws Exception {
        File picture = new File(app.getCacheDir(), "small.png");
        Intent open = new Intent(app, PreviewImgActivity.class).putExtra("photoUrl", picture.getPath());
        // With no file yet, the preview finishes at once.
        assertTrue(Robolectric.buildActivity(PreviewImgActivity.class, open).setup().get().isFinishing());
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 40x30 PNG is then written at the same path.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PreviewImgActivity preview = Robolectric.buildActivity(PreviewImgActivity.class, open).setup().get();
        View zoomOut = preview.findViewById(R.id.cropimage_zoomout);
        // The loop is capped at 40 taps so it ends even if the button stays enabled; the assertion
        // then catches that case.
        for (int i = 0; i < 40 && zoomOut.isEnabled(); i++) // the user taps while the button is enabled
            zoomOut.performClick();
        assertFalse(zoomOut.isEnabled());
    }

    /** The host's camera: the preview surface of the camera screen comes up; returns the screen's frame. */
    private static ViewGroup previewUp(TakePhotoActivity take) {
        // The screen's root is the first child of the content frame. Its first child is the
        // SurfaceView, and its second is the control tapped to take a picture.
        ViewGroup fl = (ViewGroup) ((ViewGroup) take.findViewById(android.R.id.content)).getChildAt(0);
        SurfaceView surface = (SurfaceView) fl.getChildAt(0);
        // Every registered callback is driven through surfaceCreated and then surfaceChanged at
        // 640x480, as a device would do when the preview appears.
        for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(surface.getHolder());
            cb.surfaceChanged(surface.getHolder(), 0, 640, 480);
        }
        return fl;
    }

    @Test
    public void cameraScreenShowsAFailedSaveAndBackClosesIt() throws Exception {
        TakePhotoActivity take = Robolectric.buildActivity(TakePhotoActivity.class).setup().get();
        ViewGroup fl = previewUp(take);
        // A plain file named mshd in the cache dir keeps a folder of that name from being made, so
        // saving the picture fails.
        assertTrue(new File(take.getCacheDir(), "mshd").createNewFile()); // no folder can be made for the picture
        fl.getChildAt(1).performClick();
        idle();
        // The failed save shows an error dialog. Back, pressed down and up, then finishes the
        // screen.
        assertEquals("错误", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        take.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        take.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(take.isFinishing());
    }

    /** A camera that another app holds. */
    @Implements(Camera.class)
    public static class BusyCamera {
        @Implementation
        protected static Camera open() {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    @Test
    @Config(shadows = BusyCamera.class)
    public void cameraScreenWithABusyCameraShowsTheErrorAndCloses() throws Exception {
        TakePhotoActivity take = Robolectric.buildActivity(TakePhotoActivity.class).setup().get();
        SurfaceView surface = (SurfaceView) previewUp(take).getChildAt(0);
        // The throw from open ends in an error dialog and the screen finishing, rather than a
        // crash.
        assertEquals("错误", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertTrue(take.isFinishing());
        // surfaceDestroyed must not throw, even though no camera was ever opened.
        for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
            cb.surfaceDestroyed(surface.getHolder()); // the closing screen's surface goes
    }

    @Test
    public void prototypesOpenAndTheTagPickerHighlightsTheTappedTag() throws Exception {
        MyDataActivity data = Robolectric.buildActivity(MyDataActivity.class).setup().get();
        // rlLabel opens the tag picker dialog.
        data.findViewById(R.id.rlLabel).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("选择标签", shadowOf(dialog).getTitle());
        GridView grid = (GridView) dialog.findViewById(R.id.gvLabel);
        // Lets the grid lay out its children before getChildAt reads them.
        idle();
        // The picker holds 10 tags.
        assertEquals(10, grid.getCount());
        assertEquals("天然呆", ((TextView) grid.getChildAt(2).findViewById(R.id.cbTag)).getText());
        // Tapping position 2 gives it the main_background colour. Untapped tags, such as position
        // 0, keep subscribe_type_name_dark.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        assertEquals(data.getResources().getColor(R.color.main_background),
                ((ColorDrawable) grid.getChildAt(2).getBackground()).getColor());
        assertEquals(data.getResources().getColor(R.color.subscribe_type_name_dark),
                ((ColorDrawable) grid.getChildAt(0).getBackground()).getColor());

        MyDatingActivity dating = Robolectric.buildActivity(MyDatingActivity.class).setup().get();
        // The dating screen only has to build with rlDating present.
        assertNotNull(dating.findViewById(R.id.rlDating));
    }

    @Test
    public void pushesShowANotificationThatOpensTheInboxAndAFatePushShowsTheResult() throws Exception {
        ActivityController<ContActivity> main = mainScreen("13800000041");
        main.pause(); // the app goes to the background
        // A type 0 push while the app is in the background must post a notification whose text is
        // the content.
        app.sendBroadcast(new Intent("com.brarilor.f91.android.service.push.signal").putExtra("title", "小红")
                .putExtra("content", "在吗").putExtra("customContent", "{\"type\":0,\"attrs\":{}}"));
        idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("在吗", shadowOf(n).getContentText());
        // Its content intent, opened as the main screen, lands on page 3 of vpContent.
        ContActivity inbox = Robolectric.buildActivity(ContActivity.class,
                shadowOf(n.contentIntent).getSavedIntent()).setup().get();
        assertEquals(3, ((ViewPager) inbox.findViewById(R.id.vpContent)).getCurrentItem());

        // attrs carries the fields the fate result is built from. A type 5 push with the main
        // screen open starts FateResultActivity with them as a parcelable.
        String fate = "{\"starRecordID\":\"1\",\"userId\":\"2\",\"toUserId\":\"3\",\"addedTime\":\"\",\"intro\":\"天作之合\"}";
        app.sendBroadcast(new Intent("com.brarilor.f91.android.service.push.signal").putExtra("title", "缘分")
                .putExtra("content", "有人测了你").putExtra("customContent", "{\"type\":5,\"attrs\":" + fate + "}"));
        Intent result = waitForStarted(inbox);
        assertEquals(FateResultActivity.class.getName(), result.getComponent().getClassName());
        assertNotNull(result.getParcelableExtra("fate"));
    }

    @Test
    public void authFailureSendsToLoginAndWeChatShareSaysInvited() throws Exception {
        ContActivity main = mainScreen("13800000051").get();
        // A share broadcast with pay_ok makes the main screen show a toast.
        app.sendBroadcast(new Intent("com.nsy.ecar.android.share.wx").putExtra("pay_result", "pay_ok"));
        waitForToast("邀请成功");
        // The auth broadcast sends the user to the login screen and finishes the main screen.
        app.sendBroadcast(new Intent("com.brarilor.f91.android.user.auth").putExtra("usersID", 0));
        assertEquals(LoginActivity.class.getName(), waitForStarted(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void manifestReceiversSetTheNetworkFlagAndStopTheLocationService() throws Exception {
        // Cleared first, so only the connectivity broadcast can set it back to true.
        NetworkStateReceiver.isConnected = false;
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertTrue(NetworkStateReceiver.isConnected);
        // A loc broadcast whose type is final stops locService.
        app.sendBroadcast(new Intent("com.brarilor.f91.android.service.loc").putExtra("type", "final"));
        idle();
        assertEquals(locService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
