<%@ include file="/WEB-INF/views/famerp/taglibs.jspf" %>
<c:set var="title" value="Document type"/><c:set var="base" value="document_type"/><c:set var="field" value="title"/><c:set var="label" value="Title"/>
<c:set var="entity" value="${documentType}"/><c:set var="errors" value="${requestScope['org.springframework.validation.BindingResult.documentType']}"/>
<%@ include file="/WEB-INF/views/famerp/master_form.jspf" %>
