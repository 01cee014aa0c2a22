/*
 * Compiles the shader with GPUImage's pass-through vertex shader and keeps intensity and colour in
 * fields, because the uniform locations exist only after onInit looks them up in the linked
 * program. onInitialized then pushes both values, and setIntensity sends later changes. The colour
 * array is stored as given, not copied, and must hold four floats for the vec4 uniform.
 */
package com.dornenex.nightmodecam.utils;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Turns each pixel into its luminance tinted by an RGBA colour and mixes that with the original by
 * intensity: 1 gives the full tint (green night vision), 0 leaves the picture as it is.
 */
public class GPUImageMonochromeFilter extends GPUImageFilter {

    /**
     * For a white pixel (1, 1, 1, 1), luminance is 0.2125 + 0.7154 + 0.0721 = 1.0. With colour (0,
     * 1, 0, 1), tinted is (0, 1, 0, 1), and intensity 0.5 mixes it to (0.5, 1, 0.5, 1).
     */
    public static final String MONOCHROME_FRAGMENT_SHADER = "" +
            "precision lowp float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float intensity;\n" +
            "uniform vec4 filterColor;\n" +
            "const mediump vec3 luminanceWeighting = vec3(0.2125, 0.7154, 0.0721);\n" +
            "void main() {\n" +
            "    lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    float luminance = dot(textureColor.rgb, luminanceWeighting);\n" +
            "    lowp vec4 tinted = vec4(luminance * filterColor.rgb, textureColor.a * filterColor.a);\n" +
            "    gl_FragColor = mix(textureColor, tinted, intensity);\n" +
            "}";

    private int intensityLocation;
    private float intensity;
    private int filterColorLocation;
    private float[] color;

    public GPUImageMonochromeFilter(float intensity, float[] color) {
        super(NO_FILTER_VERTEX_SHADER, MONOCHROME_FRAGMENT_SHADER);
        this.intensity = intensity;
        this.color = color;
    }

    @Override
    public void onInit() {
        super.onInit();
        intensityLocation = GLES20.glGetUniformLocation(getProgram(), "intensity");
        filterColorLocation = GLES20.glGetUniformLocation(getProgram(), "filterColor");
    }

    /**
     * The values given before the program existed go to the shader now.
     */
    @Override
    public void onInitialized() {
        super.onInitialized();
        setIntensity(intensity);
        setColor(color);
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
        setFloat(intensityLocation, intensity);
    }

    private void setColor(float[] color) {
        this.color = color;
        setFloatVec4(filterColorLocation, color);
    }
}
