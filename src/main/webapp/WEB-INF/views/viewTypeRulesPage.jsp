<%@ page contentType="text/html;charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>Rule types</title></head>
<body>
<%@ include file="header.jspf" %>
<h1>Rule types</h1>
<ul>
    <c:forEach items="${typeRules}" var="typeRule">
        <li><a href="<c:url value='/rules/${typeRule.idType}/view'/>"><c:out value="${typeRule.nameType}"/></a></li>
    </c:forEach>
</ul>
</body>
</html>
