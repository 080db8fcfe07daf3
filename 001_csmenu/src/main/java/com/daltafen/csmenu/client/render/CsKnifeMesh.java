/*
 * Loads knife meshes from a big-endian binary resource, turning the quantized positions, normals,
 * UVs and indices into float and int arrays. get caches one result per file name, including
 * failures, which are stored as the MISSING sentinel so a missing or unreadable file is read once
 * and get then keeps returning null. The texture location is built from the same file name.
 */
package com.daltafen.csmenu.client.render;

import com.mojang.logging.LogUtils;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;

/**
 * Сетка ножа для рендера, читается из csmenu/knives/&lt;file&gt;.mesh.
 *
 * <p>Формат файла: "KNF1" magic, vcount i32, icount i32, позиции s16x3,
 * нормали s8x3, UV u16x2, индексы u16.
 */
public final class CsKnifeMesh {

    /**
     * Signed 16-bit values divided by 32767; e.g. 16384 gives about 0.5, and -32768 gives about
     * -1.00003, just outside the range.
     */
    public final float[] pos;   // [x0,y0,z0, ...] в диапазоне [-1, 1]
    /**
     * Signed bytes divided by 127, so each component lies in about [-1.008, 1].
     */
    public final float[] nor;
    /**
     * Unsigned 16-bit values divided by 65535; a stored v of 0 becomes 1.
     */
    public final float[] uv;    // v уже перевернут
    /**
     * Unsigned 16-bit values, 0 to 65535, indexing vertices.
     */
    public final int[] idx;
    public final ResourceLocation texture;

    private CsKnifeMesh(float[] pos, float[] nor, float[] uv, int[] idx, ResourceLocation texture) {
        this.pos = pos;
        this.nor = nor;
        this.uv = uv;
        this.idx = idx;
        this.texture = texture;
    }

    public int vertexCount() {
        return pos.length / 3;
    }

    // ───── загрузка ─────

    private static final Map<String, CsKnifeMesh> CACHE = new HashMap<>();
    /**
     * Marks a failed load so it is not retried.
     */
    private static final CsKnifeMesh MISSING = new CsKnifeMesh(new float[0], new float[0], new float[0], new int[0], null);

    /**
     * The lock guards the plain HashMap, and a first load runs while holding it.
     */
    public static synchronized CsKnifeMesh get(String file) {
        CsKnifeMesh m = CACHE.get(file);
        if (m == null) {
            m = load(file);
            CACHE.put(file, m == null ? MISSING : m);
        }
        return m == MISSING ? null : m;
    }

    private static CsKnifeMesh load(String file) {
        ResourceLocation rl = new ResourceLocation("csmenu", "knives/" + file + ".mesh");
        try {
            Optional<Resource> res = Minecraft.m_91087_().m_91098_().m_213713_(rl);
            if (res.isEmpty()) {
                LogUtils.getLogger().warn("[csmenu] нет меша ножа {}", rl);
                return null;
            }
            try (InputStream in = res.get().m_215507_();
                 DataInputStream data = new DataInputStream(new BufferedInputStream(in, 1 << 16))) {
                byte[] magic = new byte[4];
                data.readFully(magic);
                if (magic[0] != 'K' || magic[1] != 'N' || magic[2] != 'F' || magic[3] != '1')
                    throw new IllegalStateException("bad magic");
                // A negative count makes the array allocation throw, which the outer catch turns
                // into null.
                int vc = data.readInt(), ic = data.readInt();

                // The blocks follow one another rather than being interleaved: 6 bytes per
                // position, 3 per normal, 4 per UV pair, 2 per index.
                byte[] pb = new byte[vc * 6];
                data.readFully(pb);
                byte[] nb = new byte[vc * 3];
                data.readFully(nb);
                byte[] ub = new byte[vc * 4];
                data.readFully(ub);
                byte[] ib = new byte[ic * 2];
                data.readFully(ib);

                float[] pos = new float[vc * 3];
                // Two bytes are joined high byte first, then cast to short to get the sign back.
                for (int i = 0; i < vc * 3; i++) pos[i] = (short) (((pb[i * 2] & 0xFF) << 8) | (pb[i * 2 + 1] & 0xFF)) / 32767f;
                float[] nor = new float[vc * 3];
                for (int i = 0; i < vc * 3; i++) nor[i] = nb[i] / 127f;
                float[] uv = new float[vc * 2];
                for (int i = 0; i < vc * 2; i++) {
                    float v = (((ub[i * 2] & 0xFF) << 8) | (ub[i * 2 + 1] & 0xFF)) / 65535f;
                    // Odd slots hold v, even slots hold u.
                    uv[i] = (i & 1) == 1 ? 1f - v : v; // v переворот
                }
                int[] idx = new int[ic];
                for (int i = 0; i < ic; i++) idx[i] = ((ib[i * 2] & 0xFF) << 8) | (ib[i * 2 + 1] & 0xFF);

                return new CsKnifeMesh(pos, nor, uv, idx,
                        new ResourceLocation("csmenu", "textures/knife/" + file + ".png"));
            }
        } catch (Throwable t) {
            LogUtils.getLogger().warn("[csmenu] не удалось загрузить меш ножа {}: {}", rl, t.toString());
            return null;
        }
    }
}
