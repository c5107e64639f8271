package sg.bigo.common.aspect;

import sg.bigo.inject.Around;
import sg.bigo.inject.Aspect;

/**
 * Intercepts {@code Toast.show()} calls and redirects them to {@code ToastUtils.showToast(Toast)}.
 */
@Aspect
public class ToastAspect {
    /**
     * $0 is the Toast receiving show(); calls made inside sg.bigo.common are not redirected.
     */
    @Around(pointcut = "void android.widget.Toast.show()",
            code = "sg.bigo.common.ToastUtils.showToast((android.widget.Toast)$0);",
            exclude = "sg.bigo.common")
    public void showPointcut() {
    }
}
