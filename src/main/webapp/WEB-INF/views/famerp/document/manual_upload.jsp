<%@ include file="/WEB-INF/views/famerp/taglibs.jspf" %>
<c:set var="title" value="Upload a document"/>
<%@ include file="/WEB-INF/views/famerp/top.jspf" %>
<p><a href="${ctx}/famerp/document/list">Documents</a></p>
<form method="post" action="${ctx}/famerp/document/upload_document" enctype="multipart/form-data">
<p><label>Category <select name="categoryId"><option value=""></option>
<c:forEach items="${categories}" var="o"><c:if test="${!o.deleted}"><option value="${o.id}"><c:out value="${o.title}"/></option></c:if></c:forEach></select></label></p>
<p><label>Customer <select name="customerId"><option value=""></option>
<c:forEach items="${customers}" var="o"><c:if test="${!o.deleted}"><option value="${o.id}"><c:out value="${o.name}"/></option></c:if></c:forEach></select></label></p>
<p><label>Document type <select name="documentTypeId"><option value=""></option>
<c:forEach items="${documentTypes}" var="o"><c:if test="${!o.deleted}"><option value="${o.id}"><c:out value="${o.title}"/></option></c:if></c:forEach></select></label></p>
<p><label>Scans, one page each, in order <input type="file" name="scans" accept="image/*" multiple></label></p>
<button>Upload</button>
</form>
</body></html>
