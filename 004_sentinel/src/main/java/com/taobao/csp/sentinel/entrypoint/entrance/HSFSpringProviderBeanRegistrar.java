/*
 * Registers a property editor for the "target" property of beans whose class is, or extends, the
 * provider bean class loaded by name, so Spring converts that property through
 * HSFSpringProviderBeanTargetEditor. Registries other than BeanWrapperImpl, wrappers without an
 * object, and runs where the class cannot be loaded all return without registering anything.
 */
package com.taobao.csp.sentinel.entrypoint.entrance;

import com.taobao.csp.courier.RecordLog;
import com.taobao.csp.sentinel.entrypoint.HSFSpringProviderBeanTargetEditor;

import org.springframework.beans.BeanWrapperImpl;
import org.springframework.beans.PropertyEditorRegistrar;
import org.springframework.beans.PropertyEditorRegistry;

public class HSFSpringProviderBeanRegistrar implements PropertyEditorRegistrar{

	@Override
	public void registerCustomEditors(PropertyEditorRegistry registry) {
		Class<?> clazz = null;

		if (!(registry instanceof BeanWrapperImpl)) {
			return;
		}

		BeanWrapperImpl beanWrapper = (BeanWrapperImpl)registry;
		try {
			// Called only to see whether it throws; the value is read again below.
			beanWrapper.getWrappedClass();
		} catch (IllegalStateException e) {
			// Spring 5 hands an empty wrapper before it builds a constructor-arg or factory-method bean.
			return;
		}
		try {
			// The class is loaded and initialised through the registry's own class loader; any
			// failure is only logged and leaves clazz null, so the check below skips registration.
			clazz = Class.forName(
					"com.taobao.hsf.app.spring.util.HSFSpringProviderBean",
					true,
					registry.getClass().getClassLoader());
		} catch (Throwable e) {
			RecordLog.info("cannot find class for com.taobao.hsf.app.spring.util.HSFSpringProviderBean", e);
		}
		// isAssignableFrom also matches subclasses of the loaded class.
		if (null != clazz && null != beanWrapper.getWrappedClass() && clazz.isAssignableFrom(beanWrapper.getWrappedClass())) {
			registry.registerCustomEditor(Object.class, "target", new HSFSpringProviderBeanTargetEditor());
			return;
		}
	}

}
