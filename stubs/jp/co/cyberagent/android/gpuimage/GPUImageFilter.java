/*
 * Stand-in for GPUImage's GPUImageFilter (GPUImage renders through OpenGL, and no GL runs here):
 * a filter runs its init hooks, but no shader is compiled or drawn, so its program is 0 and
 * uniform values go nowhere.
 */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFilter {

    public static final String NO_FILTER_VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main() {\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}";

    public GPUImageFilter() {
        this(NO_FILTER_VERTEX_SHADER, "");
    }

    /**
     * Both shader sources are ignored; the library keeps them to compile in onInit.
     */
    public GPUImageFilter(String vertexShader, String fragmentShader) {
    }

    public final void init() {
        onInit();
        onInitialized();
    }

    public void onInit() {
    }

    public void onInitialized() {
    }

    public int getProgram() {
        return 0;
    }

    protected void setFloat(int location, float value) {
    }

    protected void setFloatVec4(int location, float[] value) {
    }
}
