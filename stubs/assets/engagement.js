// Stand-in for the maker's engine bundle (no targeting engine): it fetches the booted user's guides
// and surveys from the backend at options.serverUrl, shows one when asked and carries out its
// buttons through the native nudgeServices bridge. Plain ES6 that Rhino 1.7.15 runs as a script.
(function (g) {
  var state = {
    apiKey: null, options: {}, user: null, integrations: [], nudges: [], ready: Promise.resolve(),
    enabled: true, themeMode: 'auto', autoRefreshInterval: null,
    shown: {}, progress: {}, responses: {}, callbacks: {},
    debug: { active: false, variantId: null, bypassThrottles: false },
    // what the native side hands in, kept for whoever reads it back
    received: { events: [], location: null, messages: [], mutations: 0, shareLinks: [], triggers: [] },
  };

  // async native calls: asyncNativeBridge(msgId, handler, argsJson), answered by asyncNativeBridgeResult
  var pending = {}, lastMsgId = 0;
  function callAsync(handler, args) {
    return new Promise(function (resolve, reject) {
      var msgId = 'msg' + (++lastMsgId);
      pending[msgId] = { resolve: resolve, reject: reject };
      asyncNativeBridge(msgId, handler, JSON.stringify(args));
    });
  }
  g.asyncNativeBridgeResult = function (msgId, result) {
    var p = pending[msgId];
    delete pending[msgId];
    if (p) result.ok ? p.resolve(result.data) : p.reject(new Error(result.error));
  };

  function load() {
    var base = (state.options.serverUrl || '').replace(/\/+$/, '');
    var user = state.user || {};
    if (!base) return Promise.resolve(console.warn('No serverUrl: no guides and surveys to fetch'));
    var url = base + '/sdk/v1/nudges?user_id=' + encodeURIComponent(user.user_id || '') +
      '&device_id=' + encodeURIComponent(user.device_id || '');
    var headers = { Authorization: 'Api-Key ' + state.apiKey, Accept: 'application/json' };
    return callAsync('fetch', { url: url, options: { method: 'GET', headers: headers } })
      .then(function (data) {
        var response = JSON.parse(data);
        if (!response.ok) throw new Error('HTTP ' + response.status + ' ' + response.data);
        state.nudges = JSON.parse(response.data);
      })
      .catch(function (e) { console.warn('Failed to fetch guides and surveys: ' + e.message); });
  }

  function find(key) {
    return state.nudges.filter(function (n) { return n.flagKey === key || String(n.variantId) === String(key); })[0];
  }

  // no ids of its own: the analytics client stamps its current user on it
  function track(nudge, what, stepIndex) {
    var event = {
      event_type: '[Guides-Surveys] ' + (nudge.type === 'survey' ? 'Survey ' : 'Guide ') + what,
      event_properties: {
        '[Guides-Surveys] Flag Key': nudge.flagKey, '[Guides-Surveys] Variant ID': nudge.variantId,
        '[Guides-Surveys] Step Index': stepIndex,
      },
    };
    state.integrations.forEach(function (i) { if (i && i.track) i.track(event); });
  }

  function render(nudge, stepIndex) {
    var rendered = nudgeServices.renderNudge(JSON.stringify({
      nudge: nudge, stepIndex: stepIndex, theme: { mode: state.themeMode },
      surveyResponses: state.responses[nudge.variantId] || {},
    }));
    if (!rendered) return false;
    if (!state.shown[nudge.variantId]) track(nudge, 'Viewed', stepIndex);
    state.shown[nudge.variantId] = { nudge: nudge, stepIndex: stepIndex };
    state.progress[nudge.variantId] = { status: 'visible', step: stepIndex };
    pushSimulation();
    return true;
  }

  function close(nudge, status) {
    var entry = nudge && state.shown[nudge.variantId];
    if (!entry) return false;
    nudge = entry.nudge;
    delete state.shown[nudge.variantId];
    state.progress[nudge.variantId] = { status: status, step: entry.stepIndex };
    nudgeServices.closeNudge(nudge.variantId);
    track(nudge, status.charAt(0).toUpperCase() + status.slice(1), entry.stepIndex);
    return true;
  }

  function closeAll() {
    Object.keys(state.shown).forEach(function (id) { close(state.shown[id].nudge, 'closed'); });
  }

  function run(entry, action) {
    var nudge = entry.nudge, step = entry.stepIndex;
    switch (action && action.type) {
      case 'step_forward':
        return step + 1 < nudge.steps.length ? render(nudge, step + 1) : close(nudge, 'completed');
      case 'step_back': return render(nudge, Math.max(step - 1, 0));
      case 'go_to_step': return render(nudge, action.value);
      case 'dismiss': return close(nudge, 'dismissed');
      case 'complete': return close(nudge, 'completed');
      case 'snooze': return close(nudge, 'snoozed');
      case 'link': return nudgeServices.openLink(JSON.stringify(action));
      case 'callback':
        return state.callbacks[action.value] ? state.callbacks[action.value]() : nudgeServices.runCallback(action.value);
      case 'app_review': return nudgeServices.requestAppReview(action.playStorePackageName || null);
      case 'nudge':
        var next = find(action.value);
        close(nudge, 'closed');
        return next ? render(next, 0) : false;
      case 'action_sequence':
        action.effects.forEach(function (effect) { run(entry, effect); });
        return run(entry, action.navigation);
      default: return false; // no_action, stay_on_step, click
    }
  }

  // the first conditional action whose condition the survey response meets, else the default
  function determineAction(step, meta, response) {
    meta = meta || {};
    var action = meta.action || meta.actions;
    if (action && action.type !== 'use_conditional_logic') return action;
    var value = response && response.value;
    var hit = (meta.conditionalActions || []).filter(function (c) {
      var values = Array.isArray(value) ? value : [value, response && response.stringResponse];
      switch (c.operator) {
        case 'eq': return values.some(function (v) { return String(v) === String(c.operand); });
        case 'neq': return values.every(function (v) { return String(v) !== String(c.operand); });
        case 'gt': return Number(value) > Number(c.operand);
        case 'lt': return Number(value) < Number(c.operand);
      }
      return false;
    })[0];
    return hit ? hit.action : meta.defaultAction || meta.defaultActions || { type: 'no_action' };
  }

  // the debug menu's view of the previewed nudge; with no targeting engine every check passes
  function pushSimulation() {
    var nudge = state.debug.active && find(state.debug.variantId);
    if (!nudge) return;
    var shown = state.shown[nudge.variantId], progress = state.progress[nudge.variantId] || {};
    var stepIndex = shown ? shown.stepIndex : 0, user = state.user;
    simulationActions.updateSimulationContext(JSON.stringify({
      simulatedNudge: nudge, currentStepIndex: stepIndex, passesCooldown: true,
      passesSnoozedConditions: progress.status !== 'snoozed', passesPageTargeting: true,
      passesPinnedElement: true, shouldTemporarilyHide: false, passesTriggerMatch: true,
      passesClickedElement: true, passesCustomThrottles: true,
      isAnchorableStep: /^(pin|tooltip)$/.test(nudge.steps[stepIndex].formFactor.type),
      bypassCustomThrottles: state.debug.bypassThrottles,
      screen: state.received.location ? state.received.location.href : '',
      endUser: user ? { user_id: user.user_id, device_id: user.device_id, user_properties: user.user_properties || {} } : null,
    }));
  }

  function showWhenReady(key, stepIndex) {
    return state.ready.then(function () {
      var nudge = find(key);
      if (!state.enabled || !nudge) return console.warn('No guide or survey to show for ' + key);
      closeAll();
      return render(nudge, stepIndex || 0);
    });
  }

  g.engagement = {
    init: function (apiKey, options) {
      state.apiKey = apiKey;
      state.options = options || {};
      state.autoRefreshInterval = state.options.autoRefreshInterval;
    },
    boot: function (options) {
      state.user = options.user;
      state.integrations = options.integrations || [];
      if (options.autoRefreshIntervalSeconds != null) state.autoRefreshInterval = options.autoRefreshIntervalSeconds;
      return (state.ready = load());
    },
    refresh: function () { return (state.ready = load()); },
    shutdown: function () {
      closeAll();
      state.user = null;
      state.integrations = [];
      state.nudges = [];
    },
    enable: function () { state.enabled = true; },
    disable: function () { closeAll(); state.enabled = false; },
    setAutoRefreshInterval: function (seconds) { state.autoRefreshInterval = seconds; },
    setThemeMode: function (mode) { state.themeMode = mode || 'auto'; },
    updateLanguage: function (locale) { state.options.locale = locale; },
    forwardEvent: function (event) { state.received.events.push(event); },
    addCallback: function (key, fn) { state.callbacks[key] = fn; },
    _startNudgeDebug: function (session) {
      state.debug.active = true;
      state.debug.variantId = session.nudge.variantId;
      callAsync('showDebugToolbar', {}).catch(function (e) { console.warn(e.message); });
      return showWhenReady(session.nudge.variantId, 0);
    },
    gs: {
      list: function () {
        return state.nudges.map(function (n) {
          var p = state.progress[n.variantId] || { status: 'active', step: 0 };
          return { id: n.variantId, title: n.title, status: p.status, step: p.step };
        });
      },
      getAllGuidesAndSurveys: function () {
        return state.nudges.map(function (n) {
          var p = state.progress[n.variantId];
          return { variantId: n.variantId, title: n.title, lifeCycleState: { currentStep: p ? p.step : null } };
        });
      },
      show: showWhenReady,
      reset: function (key, stepIndex) {
        var nudge = find(key);
        if (!nudge) return false;
        close(nudge, 'closed');
        delete state.responses[nudge.variantId];
        state.progress[nudge.variantId] = { status: 'active', step: stepIndex || 0 };
        return true;
      },
      closeAll: closeAll,
    },
    _: {
      state: state,
      messageBus: { publish: function (name, payload) { state.received.messages.push({ name: name, payload: payload }); } },
    },
  };

  g.nudgeActions = {
    execNudgeAction: function (variantId, action, meta) {
      var entry = state.shown[variantId];
      if (!entry) return false;
      var step = entry.nudge.steps[entry.stepIndex], responses = state.responses[variantId] || {};
      var response = step.content.map(function (b) { return responses[b.uuid]; }).filter(Boolean)[0];
      return run(entry, action || determineAction(step, meta, response));
    },
    determineAction: determineAction,
    updateSurveyResponse: function (variantId, response) {
      if (!response) return;
      (state.responses[variantId] = state.responses[variantId] || {})[response.blockId] = response;
    },
    handleLinkTap: function (variantId) { var e = state.shown[variantId]; return close(e && e.nudge, 'closed'); },
    closeNudge: function (nudge) { return close(nudge, 'closed'); },
    closeNudgeWithoutReactivation: function (nudge) { return close(nudge, 'closed'); },
    dismissNudge: function (nudge) { return close(nudge, 'dismissed'); },
    stopDebugSession: function () {
      state.debug.active = false;
      callAsync('hideDebugToolbar', {}).catch(function (e) { console.warn(e.message); });
    },
    restartDebugSession: function () { state.debug.active = true; pushSimulation(); },
    toggleBypassCustomThrottles: function () {
      state.debug.bypassThrottles = !state.debug.bypassThrottles;
      pushSimulation();
    },
    forceTriggerSingleNudge: function (nudge, payload) {
      state.received.triggers.push(payload);
      closeAll();
      return render(nudge, 0);
    },
    sendDirectedTrigger: function (nudge, payload) { state.received.triggers.push(payload); },
  };

  g.locationActions = { setLocation: function (location) { state.received.location = location; pushSimulation(); } };
  g.viewHierarchyMutationActions = { publishViewHierarchyMutation: function () { state.received.mutations++; } };
  g.shareLinkActions = { handleShareLink: function (flagKey) { state.received.shareLinks.push(flagKey); } };

  // Places a pin nudge (box) beside its target inside the screen; all rects {x, y, width, height} in dp.
  // placement is "<side>" or "<side>-start|end"; arrow is the target's centre relative to the box.
  g.pinPositioning = {
    position: function (target, box, screen, position, alignment) {
      var side = position && position !== 'auto' ? position
        : target.y + target.height + box.height <= screen.height ? 'bottom' : 'top';
      var vertical = side === 'top' || side === 'bottom';
      var along = vertical ? ['x', 'width'] : ['y', 'height'];
      var a = along[0], len = along[1];
      var p = {};
      p[a] = alignment === 'start' ? target[a] : alignment === 'end' ? target[a] + target[len] - box[len]
        : target[a] + (target[len] - box[len]) / 2;
      if (vertical) p.y = side === 'bottom' ? target.y + target.height : target.y - box.height;
      else p.x = side === 'right' ? target.x + target.width : target.x - box.width;
      var x = Math.max(0, Math.min(p.x, screen.width - box.width));
      var y = Math.max(0, Math.min(p.y, screen.height - box.height));
      var placement = side + (alignment === 'start' || alignment === 'end' ? '-' + alignment : '');
      var arrow = vertical ? { x: target.x + target.width / 2 - x, y: side === 'bottom' ? 0 : box.height }
        : { x: side === 'right' ? 0 : box.width, y: target.y + target.height / 2 - y };
      return Promise.resolve({ x: x, y: y, placement: placement, arrow: arrow });
    },
  };
})(globalThis);
