package com.soldania;

import java.lang.reflect.Method;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.TestEnvironment;
import org.robolectric.internal.bytecode.Sandbox;

/**
 * RobolectricTestRunner that, like Android, creates the content providers declared in the
 * manifest before Application.onCreate (Robolectric 4.18.1 has the switch but leaves it off).
 * Needed for providers that initialise SDKs, such as com.facebook.internal.FacebookInitProvider.
 */
public class ProvidersRunner extends RobolectricTestRunner {
  public ProvidersRunner(Class<?> testClass) throws InitializationError {
    super(testClass);
  }

  @Override
  protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod)
      throws Throwable {
    TestEnvironment env = ((AndroidSandbox) sandbox).getTestEnvironment();
    env.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(env, true);
    super.beforeTest(sandbox, method, bootstrappedMethod);
  }
}
