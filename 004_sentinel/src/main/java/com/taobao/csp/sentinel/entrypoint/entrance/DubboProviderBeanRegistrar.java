/*
 * Spring property-editor registrar that installs DubboProviderBeanTargetEditor for the "ref"
 * property. It does so only on BeanWrapperImpl registries whose wrapped class is
 * com.alibaba.dubbo.config.spring.ServiceBean or a subclass, so the target set on such beans
 * becomes the editor's proxy.
 */
package com.taobao.csp.sentinel.entrypoint.entrance;

import com.taobao.csp.courier.RecordLog;
import com.taobao.csp.sentinel.entrypoint.DubboProviderBeanTargetEditor;

import org.springframework.beans.BeanWrapperImpl;
import org.springframework.beans.PropertyEditorRegistrar;
import org.springframework.beans.PropertyEditorRegistry;

public class DubboProviderBeanRegistrar implements PropertyEditorRegistrar {

	public void registerCustomEditors(PropertyEditorRegistry registry) {
		if (!(registry instanceof BeanWrapperImpl)) {
			return;
		}

		BeanWrapperImpl beanWrapper = (BeanWrapperImpl) registry;
		try {
			beanWrapper.getWrappedClass();
		} catch (IllegalStateException e) {
			// Spring 5 hands an empty wrapper before it builds a constructor-arg or factory-method bean.
			return;
		}
		Class<?> clazz = null;
		try {
			// ServiceBean is loaded by name through the registry's class loader; when it cannot be
			// found, the failure is logged and no editor is registered.
			clazz = Class.forName("com.alibaba.dubbo.config.spring.ServiceBean", true, registry.getClass().getClassLoader());
		} catch (Throwable e) {
			RecordLog.info(
					"cannot find class for com.alibaba.dubbo.config.spring.ServiceBean", e);
		}
		if (null != clazz) {
			if (null != beanWrapper.getWrappedClass() && clazz.isAssignableFrom(beanWrapper.getWrappedClass())) {
				registry.registerCustomEditor(Object.class, "ref", new DubboProviderBeanTargetEditor());
				return;
			}
		}
	}

}
