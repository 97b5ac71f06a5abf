// drawChart(kind, legend, xAxis, series, caption): the chart pages' doCreatChart. Each argument but kind is
// JSON text; series is a list of numbers (one series) or of {name, data}. kind "bar" draws bars, else lines.
function drawChart(kind, legend, xAxis, series, caption) {
    var x = JSON.parse(xAxis || "[]"), s = JSON.parse(series || "[]");
    if (s.length && typeof s[0] !== "object") s = [{name: caption, data: s}];
    var colors = ["#3F8FE0", "#E0703F", "#4CAF50", "#9C27B0", "#FFB300", "#607D8B"];
    var c = document.getElementById("chart"), w = c.width = window.innerWidth || 360, h = c.height = window.innerHeight || 300;
    var g = c.getContext("2d"), left = 50, top = 40, bottom = h - 40, right = w - 10;
    g.clearRect(0, 0, w, h);
    g.font = "14px sans-serif"; g.fillStyle = "#333"; g.textAlign = "center";
    g.fillText(caption, w / 2, 18);
    var max = 0;
    s.forEach(function (d) { d.data.forEach(function (v) { max = Math.max(max, Number(v) || 0); }); });
    if (max === 0) max = 1;
    g.strokeStyle = "#999"; g.beginPath(); g.moveTo(left, top); g.lineTo(left, bottom); g.lineTo(right, bottom); g.stroke();
    g.font = "11px sans-serif"; g.textAlign = "right";
    for (var t = 0; t <= 4; t++) {
        var ty = bottom - (bottom - top) * t / 4;
        g.fillText(String(Math.round(max * t / 4 * 100) / 100), left - 4, ty + 4);
    }
    var n = Math.max(x.length, 1), step = (right - left) / n;
    g.textAlign = "center";
    for (var i = 0; i < x.length; i++) g.fillText(String(x[i]), left + step * (i + 0.5), bottom + 14);
    s.forEach(function (d, k) {
        g.fillStyle = g.strokeStyle = colors[k % colors.length];
        g.fillRect(left + 10 + k * 90, h - 16, 10, 10);
        g.textAlign = "left"; g.fillText(String(d.name), left + 24 + k * 90, h - 7);
        if (kind === "bar") {
            var bw = step * 0.8 / s.length;
            d.data.forEach(function (v, i) {
                var bh = (bottom - top) * (Number(v) || 0) / max;
                g.fillRect(left + step * i + step * 0.1 + bw * k, bottom - bh, bw - 2, bh);
            });
        } else {
            g.beginPath();
            d.data.forEach(function (v, i) {
                var px = left + step * (i + 0.5), py = bottom - (bottom - top) * (Number(v) || 0) / max;
                if (i === 0) g.moveTo(px, py); else g.lineTo(px, py);
            });
            g.stroke();
        }
    });
}
