<%@ include file="/WEB-INF/views/famerp/taglibs.jspf" %>
<c:set var="title" value="Customer"/><c:set var="base" value="customer"/><c:set var="field" value="name"/><c:set var="label" value="Name"/>
<c:set var="entity" value="${customer}"/><c:set var="errors" value="${requestScope['org.springframework.validation.BindingResult.customer']}"/>
<%@ include file="/WEB-INF/views/famerp/master_form.jspf" %>
