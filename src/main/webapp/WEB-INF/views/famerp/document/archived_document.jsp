<%@ include file="/WEB-INF/views/famerp/taglibs.jspf" %>
<c:set var="title" value="Archived document ${document.id}"/>
<%@ include file="/WEB-INF/views/famerp/top.jspf" %>
<p><a href="${ctx}/famerp/archive/list">Back to the archive</a></p>
<table border="1">
<tr><th>Created</th><td><fmt:formatDate value="${document.creationDate}" pattern="yyyy-MM-dd HH:mm"/></td></tr>
<tr><th>Status</th><td><fmt:message key="famerp.${document.status}"/></td></tr>
<tr><th>Category</th><td><c:out value="${document.category.title}"/></td></tr>
<tr><th>Customer</th><td><c:out value="${document.customer.name}"/></td></tr>
<tr><th>Document type</th><td><c:out value="${document.documentType.title}"/></td></tr>
</table>
<c:choose>
<c:when test="${document.pdf != null}"><iframe src="${ctx}/famerp/document/C${document.id}.pdf" style="width:100%;height:80vh"></iframe></c:when>
<c:otherwise><p>The document has no PDF yet.</p></c:otherwise>
</c:choose>
</body></html>
