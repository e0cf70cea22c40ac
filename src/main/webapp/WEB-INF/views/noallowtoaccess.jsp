<%@ page contentType="text/html;charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>No access</title></head>
<body>
<%@ include file="signOnHeader.jspf" %>
<h1>No access</h1>
<p>You can't reach this application with the sign-in methods available now.</p>
</body>
</html>
