package com.yang.firework.util;

public class MatrixHelper {


    /**
            * 定义一个投影矩阵
            * 在3D场景中，可以通过透视投影，使4x4的矩阵，使原本平行的东西，变是近大远小的效果
     ** @param m 投影矩阵
     * @param yFovInDegrees 角度制的Y方向的视野角度
     * @param aspect 宽高比
     * @param n 近面的距离
     * @param f 远面的距离
     */
    public static void perspectiveM(float[] m, float yFovInDegrees, float aspect,
                                    float n, float f) {
        // 计算焦距(这里的焦距等于 视野角度的一半的正切值的倒数)
        // 角度制转换
        final float angleInRadians =
                (float) ( yFovInDegrees * Math.PI / 180.0);
        // Focal length 1/tan(fov/2): 90 degrees gives a = 1. m needs at least 16 entries, filled
        // column-major.
        final float a = (float) (1.0 / Math.tan(angleInRadians / 2.0));
        m[0] = a/ aspect;
        m[1] = 0f;
        m[2] = 0f;
        m[3] = 0f;

        m[4] = 0f;
        m[5] = a;
        m[6] = 0f;
        m[7] = 0f;

        m[8] = 0f;
        m[9] = 0f;
        // m[11] = -1 copies -z into w for the perspective divide. An f equal to n divides by zero.
        m[10] = -((f + n) / (f - n));
        m[11] = -1f;

        m[12] = 0f;
        m[13] = 0f;
        m[14] = -((2f * f * n) / (f - n)) ;
        m[15] = 0f;
    }

}
