<%@ include file="/WEB-INF/views/famerp/taglibs.jspf" %>
<c:set var="title" value="Documents"/><c:set var="base" value="document"/>
<c:set var="table" value="${famerp_documents_table}"/><c:set var="filter" value="${famerp_DocumentFilter}"/>
<%@ include file="/WEB-INF/views/famerp/top.jspf" %>
<%@ include file="/WEB-INF/views/famerp/document_filter.jspf" %>
<p><a href="${ctx}/famerp/document/manual_upload">Upload a document</a></p>
<table border="1">
<tr><th><a href="?order=id&asc=${table.order != 'id' || !table.asc}">Id</a></th>
<th><a href="?order=creationDate&asc=${table.order != 'creationDate' || !table.asc}">Created</a></th>
<th>Status</th><th>Category</th><th>Customer</th><th>Document type</th><th></th></tr>
<c:forEach items="${table.rows}" var="d">
<tr><td>${d.id}</td><td><fmt:formatDate value="${d.creationDate}" pattern="yyyy-MM-dd HH:mm"/></td><td><fmt:message key="famerp.${d.status}"/></td>
<td><c:out value="${d.category.title}"/></td><td><c:out value="${d.customer.name}"/></td><td><c:out value="${d.documentType.title}"/></td>
<td><a href="${ctx}/famerp/document/${d.id}/scan">Scan</a>
<c:if test="${d.pdf != null}"><a href="${ctx}/famerp/document/C${d.id}.pdf">PDF</a></c:if>
<c:if test="${d.status != 'ARCHIVED'}"><a href="${ctx}/famerp/to_archive/${d.id}">Archive</a></c:if>
<a href="${ctx}/famerp/document/delete/${d.id}">Delete</a></td></tr>
</c:forEach>
</table>
<%@ include file="/WEB-INF/views/famerp/pager.jspf" %>
</body></html>
