<%@ include file="/WEB-INF/views/famerp/taglibs.jspf" %>
<c:set var="title" value="Category"/><c:set var="base" value="category"/><c:set var="field" value="title"/><c:set var="label" value="Title"/>
<c:set var="entity" value="${category}"/><c:set var="errors" value="${requestScope['org.springframework.validation.BindingResult.category']}"/>
<%@ include file="/WEB-INF/views/famerp/master_form.jspf" %>
