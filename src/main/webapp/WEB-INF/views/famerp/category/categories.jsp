<%@ include file="/WEB-INF/views/famerp/taglibs.jspf" %>
<c:set var="title" value="Categories"/><c:set var="base" value="category"/><c:set var="field" value="title"/><c:set var="label" value="Title"/>
<c:set var="table" value="${category_table}"/><c:set var="filter" value="${famerp_CategoryFilter}"/>
<%@ include file="/WEB-INF/views/famerp/master_list.jspf" %>
