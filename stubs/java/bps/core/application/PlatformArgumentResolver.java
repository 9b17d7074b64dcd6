package bps.core.application;

import bps.core.annotation.DefaultOrder;
import bps.core.repository.Table;
import bps.module.admin.model.User;

import java.util.stream.Collectors;

import org.springframework.core.MethodParameter;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;

/**
 * Platform stand-in: gives a controller the signed-in User, and a Table made from the request
 * parameters page, order and asc over its DefaultOrder, which goes into the model under its name.
 */
public class PlatformArgumentResolver implements HandlerMethodArgumentResolver {

	@Override
	public boolean supportsParameter(MethodParameter parameter) {
		return parameter.getParameterType() == User.class
				|| (parameter.getParameterType() == Table.class && parameter.hasParameterAnnotation(DefaultOrder.class));
	}

	@Override
	public Object resolveArgument(MethodParameter parameter, ModelAndViewContainer mavContainer,
			NativeWebRequest request, WebDataBinderFactory binderFactory) {
		if (parameter.getParameterType() == User.class) {
			Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
			return new User(authentication.getName(), authentication.getAuthorities().stream()
					.map(GrantedAuthority::getAuthority).map(a -> a.replaceFirst("^ROLE_", "")).collect(Collectors.toList()));
		}
		DefaultOrder defaults = parameter.getParameterAnnotation(DefaultOrder.class);
		String order = request.getParameter("order");
		String asc = request.getParameter("asc");
		String page = request.getParameter("page");
		Table<Object> table = new Table<>(order != null ? order : defaults.order(),
				asc != null ? Boolean.parseBoolean(asc) : defaults.asc(), page != null ? Integer.parseInt(page) : 0);
		mavContainer.addAttribute(defaults.name(), table);
		return table;
	}

}
