<%@ page contentType="text/html;charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>Signed out</title></head>
<body>
<%@ include file="signOnHeader.jspf" %>
<h1>Signed out</h1>
<p>You have been signed out.</p>
</body>
</html>
