package bps.core.application;

import bps.core.annotation.SelfAutowired;
import bps.core.module.Module;

import org.springframework.aop.framework.AopProxyUtils;
import org.springframework.beans.factory.SmartInitializingSingleton;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.event.ContextClosedEvent;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;
import org.springframework.util.ReflectionUtils;

/**
 * Platform stand-in: fills the @SelfAutowired fields with the bean's own proxy, starts every module
 * when the context is up and closes them when it shuts.
 */
@Component
public class PlatformLifecycle implements SmartInitializingSingleton {

	@Autowired
	private ApplicationContext applicationContext;

	@Override
	public void afterSingletonsInstantiated() {
		for (String name : applicationContext.getBeanNamesForType(Object.class, false, false)) {
			Object bean = applicationContext.getBean(name);
			Object target = AopProxyUtils.getSingletonTarget(bean);
			Object self = target != null ? target : bean;
			ReflectionUtils.doWithFields(self.getClass(), field -> {
				ReflectionUtils.makeAccessible(field);
				field.set(self, bean);
			}, field -> field.isAnnotationPresent(SelfAutowired.class));
		}
	}

	@EventListener
	public void onRefresh(ContextRefreshedEvent event) {
		for (Module module : applicationContext.getBeansOfType(Module.class).values()) {
			module.onStart();
		}
	}

	@EventListener
	public void onClose(ContextClosedEvent event) {
		for (Module module : applicationContext.getBeansOfType(Module.class).values()) {
			module.onClose();
		}
	}

}
