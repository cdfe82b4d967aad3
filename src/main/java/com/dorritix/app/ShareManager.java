/*
 * Shares page content to one of five channels. shareChannel picks the target (1 SHARE_WX_FRIEND, 2
 * SHARE_WX_CIRCLE, 3 SHARE_QQ, 4 SHARE_QQ_ZONE, 5 the shareWeibo calls), and shareType picks the
 * form (3 text, 2 image, anything else a titled link). For types 1 and 2 the Base64 image is first
 * written to a new file; a failed write posts event_share_result and stops. All sending goes
 * through the ShareHelper singleton.
 */
package com.dorritix.app;

import android.app.Activity;
import android.util.Base64;

import com.dorritix.MainApplication;
import com.dorritix.model.BaseEvent;
import com.dorritix.model.CHConstants;
import com.dorritix.model.ContentDir;
import com.dorritix.share.ShareHelper;
import com.dorritix.util.AppInstallUtil;
import com.dorritix.util.FileUtil;

import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

public class ShareManager {
    public static void shareContent(
            Activity activity, String shareChannel,
            String shareType, String shareTitle,
            String shareContent, String shareUrl,
            String base64ImageContent) {

        // A random UUID name gives each share its own file, so one share never overwrites another
        // share's picture.
        String imgFileSave =
                ContentDir.getSharePicPath(UUID.randomUUID().toString());


        // Only types 1 and 2 decode and write the image; any other type goes on without a file
        // written at imgFileSave.
        if (("1".equals(shareType)) || "2".equals(shareType)) {
            boolean succ;
            try {
                byte[] image = Base64.decode(base64ImageContent, Base64.DEFAULT);
                // Missing image content decodes to no bytes.
                succ = image.length > 0 && FileUtil.writeBytes(image, imgFileSave);
            } catch (IllegalArgumentException e) {
                // Base64.decode throws IllegalArgumentException on malformed input, and that is
                // treated like a failed write.
                succ = false;
            }
            if (!succ) {
                // The failure is reported only through EventBus; nothing is returned to the
                // caller.
                EventBus.getDefault().post(
                        new BaseEvent("event_share_result",
                                "50104"));
                return;
            }
        }

        if ("1".equals(shareChannel)) {
            if ("3".equals(shareType)){
                // Text shares send shareContent alone; the title, URL and image are ignored.
                ShareHelper.getInstance(MainApplication.getInstance()).shareText(CHConstants.SHARE_WX_FRIEND,shareContent);

            } else if ("2".equals(shareType)){
                ShareHelper.getInstance(MainApplication.getInstance()).shareImage(CHConstants.SHARE_WX_FRIEND,imgFileSave);

            } else {
                ShareHelper.getInstance(MainApplication.getInstance()).shareWebpage(CHConstants.SHARE_WX_FRIEND,shareTitle,imgFileSave,shareContent,shareUrl);
            }

        } else if ("2".equals(shareChannel)) {
            if ("3".equals(shareType)){
                ShareHelper.getInstance(MainApplication.getInstance()).shareText(CHConstants.SHARE_WX_CIRCLE,shareContent);

            } else if ("2".equals(shareType)){
                ShareHelper.getInstance(MainApplication.getInstance()).shareImage(CHConstants.SHARE_WX_CIRCLE,imgFileSave);

            } else {
                ShareHelper.getInstance(MainApplication.getInstance()).shareWebpage(CHConstants.SHARE_WX_CIRCLE,shareTitle,imgFileSave,shareContent,shareUrl);
            }

        } else if ("3".equals(shareChannel)) {

            if ("3".equals(shareType)){
                // On channels 3 and 4, type 3 only opens the app with the package named here;
                // shareContent isn't passed.
                AppInstallUtil.openApp(activity, "com.tencent.mobileqq");

            } else if ("2".equals(shareType)){
                // Channels 3 and 4 differ only in the constant passed: in both, type 2 goes
                // through shareToQZone and other types go through shareToQQ.
                ShareHelper.getInstance(MainApplication.getInstance()).shareToQZone(activity,CHConstants.SHARE_QQ,shareTitle,shareContent,shareUrl,imgFileSave, activity);

            } else {
                ShareHelper.getInstance(MainApplication.getInstance()).shareToQQ(activity,CHConstants.SHARE_QQ,shareTitle,shareContent,shareUrl,imgFileSave, activity);

            }

        } else if ("4".equals(shareChannel)) {
            if ("3".equals(shareType)){
                AppInstallUtil.openApp(activity, "com.tencent.mobileqq");

            } else if ("2".equals(shareType)){
                ShareHelper.getInstance(MainApplication.getInstance()).shareToQZone(activity,CHConstants.SHARE_QQ_ZONE,shareTitle,shareContent,shareUrl,imgFileSave, activity);

            } else {
                ShareHelper.getInstance(MainApplication.getInstance()).shareToQQ(activity,CHConstants.SHARE_QQ_ZONE,shareTitle,shareContent,shareUrl,imgFileSave, activity);

            }

        } else if ("5".equals(shareChannel)) {
            if ("3".equals(shareType)){
                // The text-only call passes shareContent where the link form passes the title, and
                // leaves the remaining text arguments blank.
                ShareHelper.getInstance(MainApplication.getInstance()).shareWeibo(activity,shareContent,"","","",activity);

            } else if ("2".equals(shareType)){
                ShareHelper.getInstance(MainApplication.getInstance()).shareWeiboImage(activity,imgFileSave,activity);

            } else {
                ShareHelper.getInstance(MainApplication.getInstance()).shareWeibo(activity,shareTitle,shareContent,shareUrl,imgFileSave,activity);

            }

        }

    }
}
