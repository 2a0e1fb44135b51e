'select * from t_user where id = ' + #data['id']
