<%-- Common head of the validation pages (included by each of them). --%>
<head>
<meta charset="UTF-8">
<title>Application validation</title>
<style>body { font-family: sans-serif; } table { border-collapse: collapse; } td, th { border: 1px solid #999; padding: 2px 6px; }</style>
</head>
