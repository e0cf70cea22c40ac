<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><title>Administration sign-in</title><link rel="stylesheet" href="<c:url value='/resources/style.css'/>"></head>
<body>
<h1>Administration sign-in</h1>
<c:if test="${param.error != null}"><p class="error">Sign-in refused: wrong username, password or code, or not an administrator.</p></c:if>
<c:if test="${param.logout != null}"><p class="message">You have signed out.</p></c:if>
<form method="post" action="<c:url value='/j_spring_security_check'/>">
    <div><label for="username">Username</label><input id="username" name="j_username"></div>
    <div><label for="password">Password</label><input id="password" name="j_password" type="password"></div>
    <div><label for="otc">One-time code</label><input id="otc" name="otc" type="password"></div>
    <div><button type="submit">Sign in</button></div>
</form>
</body>
</html>
