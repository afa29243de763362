package com.valrovan.sdk.agent;

import android.content.Context;

import java.io.StringReader;
import java.util.Properties;
import java.util.zip.ZipFile;

/**
 * Reads ln_fusion_ver from the installed apk's zip comment, written there as properties text
 * (e.g. "ln_fusion_ver=3.2.1") by the packager.
 */
public class FusionVerReader {

    public static String getFusionVerFromComment(Context context, String fallback) {
        String def = fallback == null ? "" : fallback;
        try (ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir)) {
            String comment = apk.getComment();
            if (comment != null) {
                Properties p = new Properties();
                p.load(new StringReader(comment));
                String ver = p.getProperty("ln_fusion_ver", "").trim();
                return ver.isEmpty() ? def : ver;
            }
        } catch (Exception e) {
            // no apk, or not readable: keep the fallback
        }
        return def;
    }
}
