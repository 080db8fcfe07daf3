/*
 * Unit-checks share codes and number text without a Launcher. code(raw) prefixes "CSX1-" to
 * URL-safe Base64 of a comma list, so tests can feed hand-written fields to fromShareCode. A full
 * code must round-trip through toTag. A wrong prefix, a cut code, bad Base64 or an unreadable
 * field gives null, while out-of-range numbers are clamped.
 */
package com.renlelia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import com.renlelia.client.ui.UiUtil;
import com.renlelia.config.CrosshairConfig;
import com.renlelia.config.CrosshairStyle;
import com.renlelia.config.OutlineMode;

import org.junit.jupiter.api.Test;

/** The rules under XH-02 and XH-03: share codes and the number boxes' text. */
class CrosshairRulesTest {
    static String code(String raw) { return "CSX1-" + Base64.getUrlEncoder().encodeToString(raw.getBytes(StandardCharsets.UTF_8)); }

    @Test
    void shareCodesRoundTripAndBadOnesAreRefusedOrClamped() {
        CrosshairConfig c = new CrosshairConfig();
        c.style = CrosshairStyle.DYNAMIC_QUARTERS;
        c.color = 0x80FF0000;
        c.outline = OutlineMode.NONE;
        c.gap = -2.5f;
        c.tStyle = c.followRecoil = true;
        c.enabled = false;
        c.recoilGain = 1.75f;
        String s = c.toShareCode();
        // Configs are compared through toTag.
        assertEquals(c.toTag(), CrosshairConfig.fromShareCode(s).toTag());
        // The same payload under the prefix CSX2 is refused.
        assertNull(CrosshairConfig.fromShareCode("CSX2-" + s.substring(5)));
        // Cut to 30 characters, the payload no longer decodes to a full field list.
        assertNull(CrosshairConfig.fromShareCode(s.substring(0, 30)));
        assertNull(CrosshairConfig.fromShareCode("CSX1-%%%"));
        // One unreadable field, "x", makes the whole code null rather than falling back to
        // defaults.
        assertNull(CrosshairConfig.fromShareCode(code("0,1,0,1,2,x,3,0,2,0,1,0,1,1,1")));
        // Out-of-range fields are clamped instead of refusing the code; for example 4294967295,
        // which is 0xFFFFFFFF, comes back as colour -1.
        CrosshairConfig h = CrosshairConfig.fromShareCode(code("99,4294967295,-3,NaN,50,-5,100,1,9,0,9,0,-1,Infinity,3"));
        assertEquals(CrosshairStyle.DYNAMIC_QUARTERS, h.style);
        assertEquals(OutlineMode.FULL, h.outline);
        assertEquals(-1, h.color);
        assertEquals("0.5 10 0 20 8 5 0 0 2 true", h.outlineThickness + " " + (int) h.thickness + " " + (int) h.length + " "
                + (int) h.gap + " " + (int) h.dotSize + " " + (int) h.adsDotSize + " " + (int) h.recoilGain + " "
                + (int) h.moveSpread + " " + (int) h.shootSpread + " " + h.enabled);
    }

    @Test
    void numberTextReadsBack() {
        // Trailing zeros are dropped, and -0.001 rounds to 0 with no minus sign.
        assertEquals("2 0.05 -1.5 0", UiUtil.fmt(2f) + " " + UiUtil.fmt(0.05f) + " " + UiUtil.fmt(-1.5f) + " " + UiUtil.fmt(-0.001f));
        for (float v : new float[] { 0.1f * 3, -10f, 29.99f, 1.234f, 0.01f }) {
            // Each text is at most 7 characters and reads back, comma taken as a point, to the
            // value rounded to two places: 1.234 gives 1.23.
            String s = UiUtil.fmt(v);
            assertTrue(s.length() <= 7, s);
            assertEquals(Math.round(v * 100) / 100f, Float.parseFloat(s.replace(',', '.')), s);
        }
    }
}
