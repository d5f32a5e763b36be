/*
 * Checks the app data that registerWithAppinfo leaves in the shared auth state and the version the
 * SDK reports. It also checks that changeAppLanguage swaps the string resources and that the
 * account queries change once a quick account logs in. The last two tests round-trip text through
 * AesCBCUtils and a stored id through DeviceIdUtils. Each test relies on the base setup, which
 * registered "test-app" and logged out.
 */
package com.talvetra.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.talvetra.gamesdk.activity.MResource;
import com.talvetra.gamesdk.api.SDKApi;
import com.talvetra.gamesdk.bean.SDKPersional;
import com.talvetra.gamesdk.http.manager.AuthManager;
import com.talvetra.gamesdk.utils.AesCBCUtils;
import com.talvetra.gamesdk.utils.DeviceIdUtils;
import com.talvetra.gamesdk.utils.FileUtils;
import com.talvetra.gamesdk.utils.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** Setting up the SDK, its language and version, account queries and AES text. */
public class SetupTest extends SdkTestBase {

    private final SDKApi sdk = SDKApi.defaultMDKMomo();

    @Test
    public void registerStoresTheAppAndReportsTheVersion() {
        assertEquals("test-app", AuthManager.getInstance().getAppid());
        assertEquals("https://redirect.example", AuthManager.getInstance().getRedirectUrl());
        assertEquals("game", AuthManager.getInstance().getScheme());
        // The numeric version and the name go together: 112 reports as "1.1.2", and without a
        // context the name is null.
        assertEquals(112, sdk.getSDKVersion());
        assertEquals("1.1.2", sdk.getSDKVersionName(game));
        assertNull(sdk.getSDKVersionName(null));
    }

    @Test
    public void changeAppLanguageSwitchesTheTexts() {
        int id = MResource.getIdByName(game, "string", "sdk_regist");
        sdk.changeAppLanguage("zh_CN", game);
        String chinese = game.getString(id);
        sdk.changeAppLanguage("ru_RU", game);
        String russian = game.getString(id);
        // The language codes differ in form ("zh_CN", "ru_RU", "EN"); only the Chinese text is
        // pinned, and the others must just differ from each other.
        sdk.changeAppLanguage("EN", game);
        String english = game.getString(id);
        assertEquals("手机注册", chinese);
        assertNotEquals(chinese, russian);
        assertNotEquals(russian, english);
        assertNotEquals(chinese, english);
    }

    @Test
    public void accountQueriesFollowTheLogin() throws Exception {
        // The base setup logged out, so nothing is authorized until quickAccount logs in.
        assertFalse(sdk.isAuthorized());
        SDKPersional account = quickAccount("query01", "secret1");
        assertTrue(sdk.isAuthorized());
        assertFalse(sdk.getToken().isEmpty());
        assertEquals(account.getUserId(), sdk.getCurrentUserId());
        // A quick account has no phone bound.
        assertFalse(sdk.getIsBindedPhone());
    }

    @Test
    public void aesTextRoundTripsOnlyWithItsKey() throws Exception {
        String key = "0123456789abcdef";
        String secret = AesCBCUtils.encrypt("账号 alice", key);
        assertNotEquals("账号 alice", secret);
        assertEquals("账号 alice", AesCBCUtils.decrypt(secret, key));
        // A wrong key gives null rather than an exception.
        assertNull(AesCBCUtils.decrypt(secret, "fedcba9876543210"));
        // A five-character key also gives null, where the 16-character key above works; an empty
        // text encrypts to an empty string.
        assertNull(AesCBCUtils.encrypt("text", "short"));
        assertEquals("", AesCBCUtils.encrypt("", key));
    }

    @Test
    public void deviceIdIsStoredL1EncodedAndReadsBack() throws Exception {
        // Marks external storage as mounted so the id file can be written there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DeviceIdUtils deviceIds = new DeviceIdUtils(game);
        String id = deviceIds.getDeviceIdFile();
        assertEquals(36, id.length());
        String stored = FileUtils.readStr(new File(FileUtils.getExternalFileDir(), "xxxo"));
        // The stored form is 72 characters against the id's 36, differs from the id, and
        // Utils.L1Decrypt with 19 recovers the id.
        assertEquals(72, stored.length());
        assertNotEquals(id, stored);
        assertEquals(id, Utils.L1Decrypt(stored, 19));
        // A second DeviceIdUtils on the same context returns the same id.
        assertEquals(id, new DeviceIdUtils(game).getDeviceIdFile());
    }
}
