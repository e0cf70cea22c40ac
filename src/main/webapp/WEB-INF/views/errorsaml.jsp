<%@ page contentType="text/html;charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>Sign-in error</title></head>
<body>
<%@ include file="signOnHeader.jspf" %>
<h1>Sign-in error</h1>
<p>The request could not be handled: no valid SAML request was received.</p>
</body>
</html>
