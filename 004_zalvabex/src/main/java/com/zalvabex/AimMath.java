package com.zalvabex;

/** pure aim-direction math, free of Minecraft types */
public final class AimMath {
    private AimMath() {}

    /**
     * Tilts the aim direction f = (fx,fy,fz) by upDeg degrees along the view's up axis and
     * rightDeg degrees along its right axis. The right axis is f x world_up normalised;
     * the up axis is right x f. The result is normalised; a zero-length input is returned
     * unchanged.
     */
    public static double[] offsetDirection(double fx, double fy, double fz, double upDeg, double rightDeg) {
        double len = Math.sqrt(fx * fx + fy * fy + fz * fz);
        if (len < 1.0e-9) {
            return new double[] { fx, fy, fz };
        }
        fx /= len;
        fy /= len;
        fz /= len;

        // right = normalize(f x worldUp), worldUp = (0,1,0)
        double rx = fy * 0.0 - fz * 1.0;
        double ry = fz * 0.0 - fx * 0.0;
        double rz = fx * 1.0 - fy * 0.0;
        double rl = Math.sqrt(rx * rx + ry * ry + rz * rz);
        if (rl < 1.0e-6) {
            // looking straight up/down: the "right" axis is undefined, fall back to +X
            rx = 1.0;
            ry = 0.0;
            rz = 0.0;
            rl = 1.0;
        }
        rx /= rl;
        ry /= rl;
        rz /= rl;

        // up = right x f
        double ux = ry * fz - rz * fy;
        double uy = rz * fx - rx * fz;
        double uz = rx * fy - ry * fx;

        double tu = Math.tan(Math.toRadians(upDeg));
        double tr = Math.tan(Math.toRadians(rightDeg));

        double dx = fx + tr * rx + tu * ux;
        double dy = fy + tr * ry + tu * uy;
        double dz = fz + tr * rz + tu * uz;
        double dl = Math.sqrt(dx * dx + dy * dy + dz * dz);
        return new double[] { dx / dl, dy / dl, dz / dl };
    }

    /**
     * Soft-saturates a positive value toward {@code limit}. Values at or below 60%
     * of the limit pass through unchanged; beyond that they approach the limit
     * asymptotically. A non-positive limit or value is returned unchanged.
     */
    public static double softLimit(double u, double limit) {
        if (limit <= 0.0 || u <= 0.0) {
            return u;
        }
        double k = 0.6 * limit;
        if (u <= k) {
            return u;
        }
        double r = limit - k;
        return k + r * Math.tanh((u - k) / r);
    }

    /** view yaw (degrees) of the direction (x, z) in the Minecraft convention, atan2(-x, z) */
    public static float yawDeg(double x, double z) {
        return (float) Math.toDegrees(Math.atan2(-x, z));
    }

    /** view pitch (degrees) matching {@link #yawDeg}; positive means looking down */
    public static float pitchDeg(double x, double y, double z) {
        double h = Math.sqrt(x * x + z * z);
        return (float) -Math.toDegrees(Math.atan2(y, h));
    }
}
