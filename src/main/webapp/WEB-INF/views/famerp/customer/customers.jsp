<%@ include file="/WEB-INF/views/famerp/taglibs.jspf" %>
<c:set var="title" value="Customers"/><c:set var="base" value="customer"/><c:set var="field" value="name"/><c:set var="label" value="Name"/>
<c:set var="table" value="${customer_table}"/><c:set var="filter" value="${famerp_CustomerFilter}"/>
<%@ include file="/WEB-INF/views/famerp/master_list.jspf" %>
