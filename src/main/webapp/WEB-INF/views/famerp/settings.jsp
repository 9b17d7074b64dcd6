<%@ include file="/WEB-INF/views/famerp/taglibs.jspf" %>
<c:set var="title" value="Settings"/>
<%@ include file="/WEB-INF/views/famerp/top.jspf" %>
<form id="settings" method="post" action="${ctx}/famerp/settings">
<p><label><input type="checkbox" name="removeOldScans" value="true" ${form.removeOldScans ? 'checked' : ''}> Remove old scans</label></p>
<p><label>Keep scans for <input type="number" name="scanKeepDays" min="0" value="${form.scanKeepDays}"> days</label></p>
<button>Save</button> <span id="result"></span>
</form>
<script>
document.getElementById('settings').addEventListener('submit', function (event) {
	event.preventDefault();
	var data = new URLSearchParams(new FormData(this));
	data.append('save', 'save');
	fetch(this.action, {method: 'POST', body: data}).then(function (response) { return response.json(); }).then(function (json) {
		document.getElementById('result').textContent = json.success ? 'Saved.' : 'Not saved: ' + JSON.stringify(json.errors);
	});
});
</script>
</body></html>
