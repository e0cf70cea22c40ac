<%@ page contentType="text/html;charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>Rule</title></head>
<body>
<%@ include file="header.jspf" %>
<h1>Rule <c:out value="${ruleType}"/></h1>
<c:url var="action" value="/rule/${typeId}/saveOrUpdate"/>
<form:form modelAttribute="rule" action="${action}" method="post">
    <form:hidden path="id"/>
    <div><form:label path="description">Description</form:label><form:input path="description"/> <form:errors path="description" cssClass="error"/></div>
    <div><form:label path="scoreWhenValid">Score when valid</form:label><form:input path="scoreWhenValid"/> <form:errors path="scoreWhenValid" cssClass="error"/></div>
    <c:forEach items="${rule.parameters}" var="parameter" varStatus="status">
        <div>
            <form:hidden path="parameters[${status.index}].id"/>
            <form:label path="parameters[${status.index}].value"><c:out value="${parameter.name}"/></form:label>
            <form:input path="parameters[${status.index}].value"/>
            <form:errors path="parameters[${status.index}].value" cssClass="error"/>
        </div>
    </c:forEach>
    <div><button type="submit">Save</button></div>
</form:form>
</body>
</html>
