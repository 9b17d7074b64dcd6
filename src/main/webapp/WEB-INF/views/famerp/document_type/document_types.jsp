<%@ include file="/WEB-INF/views/famerp/taglibs.jspf" %>
<c:set var="title" value="Document types"/><c:set var="base" value="document_type"/><c:set var="field" value="title"/><c:set var="label" value="Title"/>
<c:set var="table" value="${document_type_table}"/><c:set var="filter" value="${famerp_DocumentTypeFilter}"/>
<%@ include file="/WEB-INF/views/famerp/master_list.jspf" %>
