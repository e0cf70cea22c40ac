<%@ page contentType="text/html;charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>Sign in</title></head>
<body>
<%@ include file="signOnHeader.jspf" %>
<h1>Sign in</h1>
<form method="post" action="<c:url value='/usernameSubmission'/>">
    <input type="hidden" name="SAMLRequest" value="${fn:escapeXml(SAMLRequest)}">
    <input type="hidden" name="RelayState" value="${fn:escapeXml(RelayState)}">
    <input type="hidden" name="TypeSAMLRequest" value="${fn:escapeXml(TypeSAMLRequest)}">
    <div><label for="username">Username</label><input id="username" name="username"></div>
    <div><button type="submit">Next</button></div>
</form>
</body>
</html>
