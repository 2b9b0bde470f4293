/* Shared script of the views: replies shown in lines, navigation, the XPGPage keys that views pass on and that the native pickers read. */
function $(id) { return document.getElementById(id); }
function val(id) { return $(id).value; }
function fill(id, v) { if ($(id)) $(id).value = v == null ? '' : v; }
// the named inputs as a JSON string, e.g. form('phone', 'code') gives {"phone":"…","code":"…"}
function form() {
	var o = {};
	for (var i = 0; i < arguments.length; i++) o[arguments[i]] = val(arguments[i]);
	return JSON.stringify(o);
}
function parse(s) { try { return JSON.parse(s); } catch (e) { return null; } }
// shows a text in the line of its name, made on first use
function line(name, text) {
	var p = $('r_' + name);
	if (!p) { p = document.createElement('p'); p.id = 'r_' + name; document.body.appendChild(p); }
	p.textContent = name + ': ' + text;
}
// the name of a callback that shows each reply to an event, then hands it to after
function cb(event, after) {
	var name = 'on_' + event;
	window[name] = function (data) { line(event, data); if (after) after(data); };
	return name;
}
function go(view) { location.href = view + '.html'; }
function get(key) { var v = XPGPage.get(key); return v == null ? '' : String(v); }
function set(key, value) { XPGPage.set(key, value == null ? '' : String(value)); }
// one line per item with its buttons: buttons(item) gives [[label, function], …]
function rows(id, items, buttons) {
	var box = $(id);
	box.textContent = '';
	(Array.isArray(items) ? items : []).forEach(function (item) {
		var p = document.createElement('p');
		p.textContent = JSON.stringify(item) + ' ';
		buttons(item).forEach(function (b) {
			var e = document.createElement('button');
			e.textContent = b[0];
			e.onclick = b[1];
			p.appendChild(e);
		});
		box.appendChild(p);
	});
}
function OSCallback(data) { line('OSCallback', data); }
function backPressedCallback() {}
function onResume() {}

// the chosen device (set by the device list)
function device() { return JSON.stringify({ mac: get('controlMac'), did: get('controlDid') }); }
// the control view of a product key (config/Configs.java); any other key is the fan's
function controlView(pk) {
	return { '81217144155446f692933ae0332a37f3': 'airControl', 'f78c0e0f77af419ba9ab8208ce8ee1b3': 'humidifierControl',
		'7d1f1197399b45589835f3e4b9116eed': 'heaterControl', 'ed1d52fc84be415caafbe7f7e8c14513': 'dehumidifierControl' }[pk] || 'control';
}
// keeps the device's last state for the timer views and the timing picker
function keepState(data) { if (typeof parse(data) == 'object' && parse(data)) set('deviceAndStatus', data); }
// the data points typed as JSON in the input "points", e.g. {"switch":1}
function points(extra) {
	var o = parse(val('points')) || {};
	for (var k in extra) o[k] = extra[k];
	return JSON.stringify(o);
}

// device timer views: the timer from the device state and the one to send
function showTimer() { line('state', get('deviceAndStatus')); }
function timer() { return JSON.stringify({ date_minutes: val('date_minutes'), date_status: Number(val('date_status')) }); }
// ["HH", "mm"] of the clock a number of minutes from now
function clockIn(minutes) {
	var d = new Date(Date.now() + (Number(minutes) || 0) * 60000);
	return [('0' + d.getHours()).slice(-2), ('0' + d.getMinutes()).slice(-2)];
}
// opens the native timing picker (TimingPickerActivity) for an open (1) or close (2) timer
function timingPicker(type) {
	var s = parse(get('deviceAndStatus')) || {};
	var on = String(s.date_status || 0) == String(type);
	var t = clockIn(s.date_minutes);
	set('deviceAndStatus', JSON.stringify(s));
	set('isPre', on ? '1' : '0');
	set('preType', type);
	set('airHours', t[0]);
	set('airMinutes', t[1]);
	set('dateStatus', on ? type : '0');
	set('dateType', type);
	set('dateMinutes', t[0] + ':' + t[1]);
	XPG.goActivity('TimingPicker');
}

// schedule edit views: start and end times in "HH:mm", set by the native time picker
function schedule(id) {
	var o = { startTime: val('startTime'), endTime: val('endTime'), week: val('week') };
	if (id) o.workHourId = id;
	return JSON.stringify(o);
}
function fillSchedule(data) {
	var r = (parse(data) || {}).result || {};
	fill('startTime', r.startTime); fill('endTime', r.endTime); fill('week', r.week);
}
// opens the native time picker (TimePickerActivity) on the start (1) or end (2) time
function timePicker(type) {
	var a = (val('startTime') + ':').split(':'), b = (val('endTime') + ':').split(':');
	set('preType', type);
	set('pickerHoursOpen', a[0]); set('pickerMinutesOpen', a[1]);
	set('pickerHoursClose', b[0]); set('pickerMinutesClose', b[1]);
	XPG.goActivity('TimePicker');
}
function pickedTimes() {
	if (get('pickerHoursOpen')) fill('startTime', get('pickerHoursOpen') + ':' + get('pickerMinutesOpen'));
	if (get('pickerHoursClose')) fill('endTime', get('pickerHoursClose') + ':' + get('pickerMinutesClose'));
}
