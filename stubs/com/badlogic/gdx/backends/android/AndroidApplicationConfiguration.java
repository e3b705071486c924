// Stand-in: a plain stand-in for libGDX's Android backend and the GPU (with AndroidApplication),
// because EGL can't come up under Robolectric. The code only creates it; it carries no settings.
package com.badlogic.gdx.backends.android;

public class AndroidApplicationConfiguration {
}
