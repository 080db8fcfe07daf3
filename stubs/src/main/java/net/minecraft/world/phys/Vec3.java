// Stand-in for Minecraft 1.20.1's Vec3, so this project runs here without the game.
package net.minecraft.world.phys;

public class Vec3 {
    public static final Vec3 ZERO = new Vec3(0, 0, 0);
    public final double f_82479_;
    public final double f_82480_;
    public final double f_82481_;

    public Vec3(double x, double y, double z) {
        f_82479_ = x;
        f_82480_ = y;
        f_82481_ = z;
    }

    public double x() { return f_82479_; }

    public double y() { return f_82480_; }

    public double z() { return f_82481_; }

    public Vec3 m_82520_(double x, double y, double z) { return new Vec3(f_82479_ + x, f_82480_ + y, f_82481_ + z); }

    public Vec3 m_82549_(Vec3 v) { return m_82520_(v.f_82479_, v.f_82480_, v.f_82481_); }

    public Vec3 m_82546_(Vec3 v) { return m_82520_(-v.f_82479_, -v.f_82480_, -v.f_82481_); }

    public Vec3 m_82490_(double s) { return new Vec3(f_82479_ * s, f_82480_ * s, f_82481_ * s); }

    public Vec3 m_82537_(Vec3 v) {
        return new Vec3(f_82480_ * v.f_82481_ - f_82481_ * v.f_82480_, f_82481_ * v.f_82479_ - f_82479_ * v.f_82481_,
                f_82479_ * v.f_82480_ - f_82480_ * v.f_82479_);
    }

    public double dot(Vec3 v) { return f_82479_ * v.f_82479_ + f_82480_ * v.f_82480_ + f_82481_ * v.f_82481_; }

    public double m_82553_() { return Math.sqrt(lengthSqr()); }

    public double lengthSqr() { return dot(this); }

    public Vec3 normalize() {
        double l = m_82553_();
        return l < 1.0E-4 ? ZERO : m_82490_(1.0 / l);
    }

    public double distanceTo(Vec3 v) { return m_82546_(v).m_82553_(); }

    public double distanceToSqr(Vec3 v) { return m_82546_(v).lengthSqr(); }

    /** Direction of a view with the given pitch and yaw in degrees, as the game computes it. */
    public static Vec3 directionFromRotation(float pitch, float yaw) {
        // Double math with Math.cos and Math.sin; the game uses float math and its own sine table,
        // so results may differ slightly.
        double f = Math.cos(-yaw * Math.PI / 180 - Math.PI), f1 = Math.sin(-yaw * Math.PI / 180 - Math.PI);
        double f2 = -Math.cos(-pitch * Math.PI / 180), f3 = Math.sin(-pitch * Math.PI / 180);
        return new Vec3(f1 * f2, f3, f * f2);
    }

    @Override
    public boolean equals(Object o) {
        // With ==, NaN is unequal to itself and 0.0 equals -0.0; the game compares each part with
        // Double.compare.
        return o instanceof Vec3 v && v.f_82479_ == f_82479_ && v.f_82480_ == f_82480_ && v.f_82481_ == f_82481_;
    }

    @Override
    public int hashCode() { return Double.hashCode(f_82479_) * 961 + Double.hashCode(f_82480_) * 31 + Double.hashCode(f_82481_); }

    @Override
    public String toString() { return "(" + f_82479_ + ", " + f_82480_ + ", " + f_82481_ + ")"; }
}
